/*
 * Holds the signed-in user's id and referral code. The getters read the preferences on every
 * access, so a new instance sees what another instance stored.
 */
package com.melsarel.twnt.helper

import android.content.Context

/**
 * The signed-in user, kept in the "session" preferences; both values are null when signed out.
 */
class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    val userId: String?
        get() = prefs.getString(KEY_USER_ID, null)

    val referralCode: String?
        get() = prefs.getString(KEY_REFERRAL_CODE, null)

    fun createSession(userId: String, referralCode: String) {
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_REFERRAL_CODE, referralCode).apply()
    }

    fun clearSession() {
        // Clears the whole session file, so both getters return null afterwards, as the logout
        // test checks.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_REFERRAL_CODE = "referralCode"
    }
}
