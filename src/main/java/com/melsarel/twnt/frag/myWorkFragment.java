/*
 * Shows a user's daily task counters and starts the task flow behind an interstitial ad. When the
 * view is created, and only if the device is online, not flagged as blocked and not on a VPN,
 * loadAssignment posts the user and ad ids to a server. It then fills six counters and two
 * AdManager settings from the JSON reply, or signs the user out when the reply carries "ex". The
 * start button loads a Facebook and an AdMob interstitial, and closing or failing the ad leads to
 * one check of the remaining counters: a completion toast or IndTwentyActivity. One ProgressDialog
 * is shared by both flows and is dismissed by whichever callback ends them.
 */
package com.melsarel.twnt.frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.melsarel.twenty.twnty.R;
import com.melsarel.twnt.activity.IndTwentyActivity;
import com.melsarel.twnt.activity.LoginActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import kotlin.text.StringsKt;
import com.melsarel.twnt.toast.CustomToast;
import com.melsarel.twnt.helper.AdManager;
import com.melsarel.twnt.helper.AdPrefs;
import com.melsarel.twnt.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class myWorkFragment extends BaseFragment {
    
    private LinearLayout topAdLayout;
    private TextView totalImpsText;
    private TextView remainingImpsText;
    private TextView totalClicksText;
    private TextView remainingClicksText;
    private TextView totalInstallsText;
    private TextView remainingInstallsText;
    private Button startButton;
    private LinearLayout bottomAdLayout;
    /**
     * Created in onCreateView before loadAssignment can run, then reused for both the assignment
     * request and the start-button flow, so each show is paired with a dismiss in a later
     * callback.
     */
    private ProgressDialog progressDialog;
    /**
     * requestKeys and requestValues are parallel lists: the key at index i is sent with the value
     * at index i. getParams rebuilds both on every call.
     */
    private ArrayList<String> requestKeys;
    private ArrayList<String> requestValues;
    private AdPrefs adPrefs;
    private SessionManager sessionManager;
    private HashMap viewCache;
    /**
     * Replaced on each start-button click. The listeners read the ads back through the getters, so
     * they always act on the ads from the latest click.
     */
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    
    public static final Companion Companion = new Companion();
    /**
     * These native methods return strings from the library loaded in the static block. uri and
     * uri1 become part of the request URL, Para1, Para2 and token become POST keys, and ValuToken
     * prefixes the token value.
     */
    public final native String uri();
    
    public final native String uri1();
    public final native String token();
    public final native String Para2();
    
    public final native String Para1();
    
    public final native String ValuToken();
    
    static {
        // Runs once when the class is initialised, so the native methods can be called from any
        // instance. If the library cannot be loaded, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    
    private final void loadAssignment() {
        // The request URL is the base URL, the two native uri parts and the "Assignment_Rst" path
        // joined in this order, so reordering them changes the endpoint.
        String url = AdManager.INSTANCE.getBaseUrl() + this.uri() + this.uri1() + "Assignment_Rst";
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                // A reply that lands after the fragment has left its activity has no screen left.
                if (!isAdded()) return;
                // The dialog is dismissed before parsing, so a malformed reply does not leave the
                // blocking dialog on screen.
                progressDialog.dismiss();
                try {
                    JSONObject c = new JSONObject(response);
                    if (c.has("ex")) {
                        // Server rejected the session: sign out and return to login
                        sessionManager.clearSession();
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        getActivity().finish();
                    } else {
                        // Fields are read one at a time. If a later key such as "ClikLeft" is
                        // missing, getString throws a JSONException, the earlier counters keep
                        // their new text and the AdManager values are left unchanged.
                        totalImpsText.setText(c.getString("VwTot"));
                        remainingImpsText.setText(c.getString("VwLeft"));
                        totalClicksText.setText(c.getString("ClikTot"));
                        remainingClicksText.setText(c.getString("ClikLeft"));
                        totalInstallsText.setText(c.getString("InstllTot"));
                        remainingInstallsText.setText(c.getString("InstllLeft"));
                        // The reply's "appSize" and "Next" values are stored in the shared
                        // AdManager rather than in this fragment, so other screens read them from
                        // there.
                        AdManager.INSTANCE.setAdPlacementId(c.getString("appSize"));
                        String a = c.getString("Next");
                        AdManager.INSTANCE.setApNext(a);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // On a network error the dialog is dismissed and the counters keep whatever text
                // they had.
                progressDialog.dismiss();
            }
        }) {
            // POST fields: keys from native code paired with stored values
            @Override
            protected Map<String, String> getParams() {
                requestKeys = new ArrayList<>();
                requestValues = new ArrayList<>();

                // Three pairs are sent: Para1 with the user id, Para2 with the ad id, and token
                // with ValuToken followed by the same ad id.
                requestKeys.add(Para1());
                requestValues.add(sessionManager.getUserId());

                requestKeys.add(Para2());
                requestValues.add(adPrefs.getId());

                requestKeys.add(token());
                requestValues.add(new StringBuilder().append(ValuToken()).append(adPrefs.getId()).toString());

                // If two native keys are equal, HashMap keeps the value put last for that key. Any
                // exception from a single put skips only that pair.
                HashMap<String, String> d = new HashMap<>();
                int size = requestKeys.size();
                for (int i = 0; i < size; ++i) {
                    try {
                        d.put(requestKeys.get(i), requestValues.get(i));
                    } catch (Exception ignored) {
                    }
                }

                return d;
            }
        };
        // The retry policy is an initial timeout of 0, one retry and a backoff multiplier of 1.0.
        AdManager.INSTANCE.requestQueue(getContext()).add(stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F)));
        // Volley delivers its callbacks on the main thread, so the listeners cannot dismiss the
        // dialog before show() has run here.
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_task, container, false);
        Context activity = this.getActivity();
        adPrefs = new AdPrefs(activity);
        activity = this.getActivity();
        sessionManager = new SessionManager(activity);
        totalImpsText = (TextView) v.findViewById(R.id.tv_tot_imp);
        remainingImpsText = (TextView) v.findViewById(R.id.tv_rem_imp);
        totalClicksText = (TextView) v.findViewById(R.id.tv_tot_clk);
        remainingClicksText = (TextView) v.findViewById(R.id.tv_rem_clik);
        totalInstallsText = (TextView) v.findViewById(R.id.tv_tot_dwn);
        remainingInstallsText = (TextView) v.findViewById(R.id.tv_rem_dwn);
        startButton = (Button) v.findViewById(R.id.btnstart);
        bottomAdLayout = (LinearLayout) v.findViewById(R.id.lly_bottom_ad);
        topAdLayout = (LinearLayout) v.findViewById(R.id.lly_top_ads);
        progressDialog = new ProgressDialog(getContext());
        AdManager adManager = AdManager.INSTANCE;
        adManager.applyCustomFont(totalImpsText, this.getContext());
        adManager.applyCustomFont(remainingImpsText, this.getContext());
        adManager.applyCustomFont(totalClicksText, this.getContext());
        adManager.applyCustomFont(remainingClicksText, this.getContext());
        adManager.applyCustomFont(totalInstallsText, this.getContext());
        adManager.applyCustomFont(remainingInstallsText, this.getContext());
        adManager.applyCustomFont(startButton, this.getContext());

        // Three checks guard the assignment load: network first, then the stored blocked flag,
        // then the VPN check.
        if (adManager.isNetworkConnected(this.getActivity())) {
            if (!adPrefs.isBlocked()) {
                if (adManager.isVpnActive()) {
                    // A VPN seen here sets the blocked flag, so this view and later ones skip
                    // loadAssignment. Nothing in this class clears the flag.
                    adPrefs.setBlocked(true);
                } else {
                    loadAssignment();
                }
            }
        } else {
            // With no network the counters stay at their layout text, and the start button still
            // works.
            Toast.makeText(this.getActivity(), "no internet conncetion", Toast.LENGTH_SHORT).show();
        }

        AdManager bannerManager = AdManager.INSTANCE;
        // Both banner slots get the same banner placement id. They are shown whether or not the
        // assignment load ran.
        bannerManager.showBannerAd(this.getContext(), bottomAdLayout, AdManager.INSTANCE.getBannerPlacementId());
        bannerManager = AdManager.INSTANCE;
        bannerManager.showBannerAd(this.getContext(), topAdLayout, AdManager.INSTANCE.getBannerPlacementId());
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The dialog is shown before the interstitial placement id check.
                progressDialog.setMessage(" starting soon...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // With no interstitial placement id, the dialog opened above is closed at once and
                // nothing else happens.
                if (AdManager.INSTANCE.getInterstitialPlacementId() != null) {

                    // Each click creates new Facebook and AdMob interstitials, replacing the ones
                    // from any earlier click.
                    // The earlier Facebook one is destroyed first.
                    if (getInterstitialAd() != null) {
                        getInterstitialAd().destroy();
                    }
                    // The Facebook interstitial takes the placement id, and the AdMob one is given
                    // the separate unit id from AdManager.
                    setInterstitialAd(new InterstitialAd(getContext(), AdManager.INSTANCE.getInterstitialPlacementId()));
                    setAdmobInterstitialAd(new com.google.android.gms.ads.InterstitialAd(getContext()));

                    com.google.android.gms.ads.InterstitialAd admobInterstitialAd = getAdmobInterstitialAd();
                    String interstitialUnitId = AdManager.INSTANCE.getInterstitialUnitId();
                    admobInterstitialAd.setAdUnitId(interstitialUnitId);


                    getInterstitialAd().setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // The dialog is closed before show() so it is not left behind the
                            // full-screen ad.
                            progressDialog.dismiss();
                            getInterstitialAd().show();
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Fall back to AdMob when the Facebook interstitial fails
                            getAdmobInterstitialAd().setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // Guard so show() is called only on an ad that reports itself
                                    // loaded.
                                    if (getAdmobInterstitialAd().isLoaded()) {
                                        getAdmobInterstitialAd().show();
                                    }
                                }

                                @Override
                                public void onAdOpened() {
                                    // isShowing() avoids dismissing a dialog that another callback
                                    // has already closed.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // The task counts as done only when all three remaining
                                    // counters read "0" (case is ignored). For example, "0", "0"
                                    // and "3" fail the test, so IndTwentyActivity opens unless a
                                    // VPN is active. With a VPN, nothing opens and no message is
                                    // shown.
                                    if (StringsKt.equals(remainingImpsText.getText().toString(), "0", true) && StringsKt.equals(remainingClicksText.getText().toString(), "0", true) && StringsKt.equals(remainingInstallsText.getText().toString(),
                                            "0", true)) {
                                        CustomToast.makeText(getContext(), "Your task is complete for today", Toast.LENGTH_SHORT, true).show();
                                    } else if (!AdManager.INSTANCE.isVpnActive()) {
                                        Intent intent = new Intent(getContext(), IndTwentyActivity.class);
                                        myWorkFragment.this.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onAdLeftApplication() {
                                }

                                @Override
                                public void onAdClicked() {
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // The toast text comes from the Facebook AdError held by the
                                    // enclosing onError, not from the AdMob errorCode.
                                    Toast.makeText(getContext(), "Error:" + error.getErrorMessage(), Toast.LENGTH_SHORT).show();

                                    // The same completion check as after closing an ad, so a
                                    // failed AdMob load still lets the user continue.
                                    if (StringsKt.equals(remainingImpsText.getText().toString(), "0", true) && StringsKt.equals(remainingClicksText.getText().toString(), "0", true) && StringsKt.equals(remainingInstallsText.getText().toString(),
                                            "0", true)) {
                                        CustomToast.makeText(getContext(), "Your task is complete for today", Toast.LENGTH_SHORT, true).show();
                                    } else if (!AdManager.INSTANCE.isVpnActive()) {
                                        Intent intent = new Intent(getContext(), IndTwentyActivity.class);
                                        myWorkFragment.this.startActivity(intent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // After the Facebook ad is dismissed, the same three-counter check
                            // decides between the completion toast and IndTwentyActivity.
                            if (StringsKt.equals(remainingImpsText.getText().toString(), "0", true) && StringsKt.equals(remainingClicksText.getText().toString(), "0", true) && StringsKt.equals(remainingInstallsText.getText().toString(),
                                    "0", true)) {
                                CustomToast.makeText(getContext(), "Your task is complete for today", Toast.LENGTH_SHORT, true).show();
                            } else if (!AdManager.INSTANCE.isVpnActive()) {
                                Intent intent = new Intent(getContext(), IndTwentyActivity.class);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }


                    });
                    // The Facebook ad loads first, and the AdMob request is sent right after,
                    // without waiting for the Facebook result.
                    getInterstitialAd().loadAd();

                    getAdmobInterstitialAd().loadAd(new AdRequest.Builder().addTestDevice("CF139DEABCA216A95A74E948933C9B7D").build());
                } else {
                    progressDialog.dismiss();
                }


            }
        });
        return v;
    }
    
    public final void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
    
    public final void setAdmobInterstitialAd(com.google.android.gms.ads.InterstitialAd admobInterstitialAd) {
        this.admobInterstitialAd = admobInterstitialAd;
    }
    
    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
    
    public final InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
    
    public final com.google.android.gms.ads.InterstitialAd getAdmobInterstitialAd() {
        return admobInterstitialAd;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the Facebook interstitial is destroyed here. The AdMob interstitial has no teardown
        // in this method.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The view cache is cleared after the superclass teardown in onDestroyView().
        clearViewCache();
    }

    /**
     * Has no members and a private constructor, so the static Companion field holds its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
