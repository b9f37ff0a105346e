/*
 * Wraps the ad_prefs preferences file, holding three boolean flags that read false until set and
 * an id for this install. Each setter writes through apply, so the new value reads back at once
 * from memory while the disk write happens later.
 */
package com.melsarel.twnt.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Flags that outlive the process, and this install's id.
 */
public class AdPrefs {

    /**
     * Keys in the ad_prefs file. Renaming one makes its stored value read as the default.
     */
    private static final String FLAGGED = "flagged";
    private static final String NOTICES_BLOCKED = "notices_blocked";
    private static final String BLOCKED = "blocked";
    private static final String ID = "id";

    private final SharedPreferences prefs;

    public AdPrefs(Context context) {
        prefs = context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFlagged() {
        return prefs.getBoolean(FLAGGED, false);
    }

    public void setFlagged(boolean flagged) {
        prefs.edit().putBoolean(FLAGGED, flagged).apply();
    }

    public boolean isNoticesBlocked() {
        return prefs.getBoolean(NOTICES_BLOCKED, false);
    }

    public void setNoticesBlocked(boolean noticesBlocked) {
        prefs.edit().putBoolean(NOTICES_BLOCKED, noticesBlocked).apply();
    }

    public boolean isBlocked() {
        return prefs.getBoolean(BLOCKED, false);
    }

    public void setBlocked(boolean blocked) {
        prefs.edit().putBoolean(BLOCKED, blocked).apply();
    }

    /**
     * A random UUID made on the first call and returned unchanged after that.
     */
    public String getId() {
        // Clearing the app's data removes the id, and the next call then makes a new one.
        String id = prefs.getString(ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ID, id).apply();
        }
        return id;
    }
}
