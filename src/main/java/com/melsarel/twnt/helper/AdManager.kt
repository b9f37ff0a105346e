/*
 * Holds process-wide ad and helper state in one singleton, whose configuration strings (URLs,
 * keys, placement and unit IDs) are set elsewhere and read by the ad methods. A Facebook Audience
 * Network banner or interstitial is tried first. On error, its listener falls back to an AdMob
 * banner built by loadBannerAd, or to an AdMob interstitial that showInterstitialAd loads
 * alongside it. Exception reports go out through one lazily created Volley queue. The rest are
 * small helpers: font setters, one shared progress dialog that showProgress and hideProgress must
 * pair up, and connectivity and VPN checks.
 */
package com.melsarel.twnt.helper

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize as AdMobAdSize
import com.google.android.gms.ads.AdView as AdMobAdView
import com.google.android.gms.ads.InterstitialAd as AdMobInterstitialAd

import java.net.NetworkInterface
import java.util.Collections

object AdManager {

    var baseUrl: String? = null
    /**
     * apiKey and userToken start as the four-letter text "null", not a Kotlin null, so a null
     * check on them does not match this starting value.
     */
    var apiKey = "null"
    var userToken = "null"
    var bannerPlacementId: String? = null
    var admobUnitId: String? = null
    var interstitialPlacementId: String? = null
    var interstitialUnitId: String? = null
    var subscribeUrl: String? = null
    var telegramUrl: String? = null
    var privacyUrl: String? = null
    var adPlacementId: String? = null

    /**
     * adMobView is assigned only in loadBannerAd, bannerAdView only in showBannerAd and
     * interstitialAd only in showInterstitialAd; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adMobView: AdMobAdView
    lateinit var bannerAdView: AdView
    lateinit var interstitialAd: InterstitialAd
    private var adMobInterstitial: AdMobInterstitialAd? = null
    private var progressDialog: ProgressDialog? = null
    private var queue: RequestQueue? = null
    lateinit var apNext: String



    /**
     * A null placement skips everything, including the AdMob fallback. The view is added to the
     * layout before loading, so it stays there whether or not the ad fills; on error the listener
     * adds a second, AdMob view to the same layout.
     */
    fun showBannerAd(context: Context, relativeLayout: LinearLayout, s: String?) {
        if (s != null) {
            AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH")
            bannerAdView = AdView(context, s, AdSize.BANNER_HEIGHT_50)
            relativeLayout.addView(bannerAdView)
            bannerAdView.loadAd()
            bannerAdView.setAdListener(BannerAdListener(context, relativeLayout))
        }
    }

    /**
     * Keeps the context and layout from showBannerAd so that onError can hand them to
     * loadBannerAd.
     */
    class BannerAdListener(
        private val context: Context,
        private val layout: LinearLayout
    ) : AdListener {
        override fun onAdClicked(ad: Ad) {
        }

        override fun onAdLoaded(ad: Ad) {
        }

        override fun onError(ad: Ad, adError: AdError) {
            // Fall back to the AdMob banner
            loadBannerAd(context, layout, interstitialUnitId)
        }

        override fun onLoggingImpression(ad: Ad) {
        }
    }

    /**
     * Loads both networks at once, so the AdMob interstitial can already be loaded if Facebook
     * reports an error. Each call replaces both ads, and the listener shows the Facebook ad as
     * soon as it loads, so one call both loads and displays.
     */
    fun showInterstitialAd(context: Context, s: String?) {
        if (s != null || interstitialUnitId != null) {
            AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH")
            // The lateinit field is unset on the first call, so isInitialized guards the destroy
            // of the previous ad before the field is overwritten.
            if (::interstitialAd.isInitialized) interstitialAd.destroy()
            interstitialAd = InterstitialAd(context, s)
            adMobInterstitial = AdMobInterstitialAd(context)
            adMobInterstitial!!.setAdUnitId(interstitialUnitId)
            val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_ADMOB_INTERSTITIAL_TEST_DEVICE_ID")
                .build()
            adMobInterstitial!!.loadAd(adRequest)
            interstitialAd.setAdListener(InterstitialAdListenerImpl())
            interstitialAd.loadAd()
        }
    }

    class InterstitialAdListenerImpl : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad) {
        }

        override fun onInterstitialDismissed(ad: Ad) {
        }

        override fun onError(ad: Ad, error: AdError) {
            // Fall back to the AdMob interstitial
            if (adMobInterstitial!!.isLoaded()) {
                adMobInterstitial!!.show()
            }
        }

        override fun onAdLoaded(ad: Ad) {
            // Show the ad when it is loaded
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show()
            }
        }

        override fun onAdClicked(ad: Ad) {
        }

        override fun onLoggingImpression(ad: Ad) {
        }
    }


    /**
     * Fire-and-forget POST to baseUrl followed by "Exception"; the response and any network error
     * are both discarded by the empty listeners.
     */
    fun reportException(context: Context, exception: String, signIn: String, key_mOb: String) {
        val request: StringRequest = ExceptionReportRequest(
            context,
            signIn,
            key_mOb,
            exception,
            Request.Method.POST,
            "${baseUrl}Exception",
            EmptyResponseListener,
            ErrorResponseListener
        )
        requestQueue(context).add(request)
    }

    /** The app's one request queue, started on first use and kept for the life of the process. */
    fun requestQueue(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }


    /**
     * Volley calls getParams for a POST and sends the map form-encoded as the body.
     */
    private class ExceptionReportRequest(
        private val context: Context,
        private val signIn: String,
        private val key: String,
        private val exception: String,
        method: Int,
        url: String,
        listener: Response.Listener<String?>,
        errorListener: Response.ErrorListener
    ) : StringRequest(method, url, listener, errorListener) {
        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> =
                HashMap()
            // Joins the context's toString, signIn, key and exception into the single "exc" field.
            // For example, signIn "a", key "k" and exception "E" give "<context>----a--------kE",
            // with no separator between key and exception.
            params["exc"] = "$context----$signIn--------$key$exception"
            return params
        }
    }

    /**
     * Both listeners hold no state, so one object of each serves every request.
     */
    private object EmptyResponseListener : Response.Listener<String?> {
        override fun onResponse(response: String?) {}
    }

    private object ErrorResponseListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {}
    }


    /**
     * The view is built only when admobUnitId is set and some network is connected; otherwise the
     * layout is left unchanged.
     */
    fun loadBannerAd(context: Context, relativeLayout: LinearLayout, s: String?) {
        if (admobUnitId != null && isNetworkConnected(context)) {
            adMobView = AdMobAdView(context)
            adMobView.setAdSize(AdMobAdSize.BANNER)
            adMobView.setAdUnitId(admobUnitId)
            val adRequest = AdRequest.Builder().addTestDevice("YOUR_ADMOB_BANNER_TEST_DEVICE_ID").build()
            if (adMobView.getAdSize() != null || adMobView.getAdUnitId() != null) {
                adMobView.loadAd(adRequest)
            }
            relativeLayout.addView(adMobView)
        }
    }

    /**
     * Each call reads the typeface from assets again. Because Button is a TextView subclass,
     * Kotlin picks this overload for Buttons.
     */
    fun applyCustomFont(textView: Button, context: Context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "clarenbd.ttf"))
    }

    fun applyCustomFont(editText: EditText, context: Context) {
        editText.setTypeface(Typeface.createFromAsset(context.getAssets(), "clarenbd.ttf"))
    }

    fun applyCustomFont(textView: TextView, context: Context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "clarenbd.ttf"))
    }

    /**
     * Scans every network, not only the active one, and returns true at the first in the CONNECTED
     * state, logging each index it checks. With no networks or none connected, it returns false.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager != null) {
            val info = connectivityManager.getAllNetworkInfo()
            if (info != null) {
                val length: Int = info.size
                for (i in 0 until length) {
                    Log.w("INTERNET:", i.toString())
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.w("INTERNET:", "connected!")
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Only one dialog exists at a time: a call while one is held does nothing, even from a
     * different context. The user cannot cancel it, so hideProgress must be called.
     */
    fun showProgress(mContext: Context) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mContext)
            progressDialog!!.setMessage("Loading. Please wait...")
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    fun hideProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            // Clearing the field lets the next showProgress build a fresh dialog.
            progressDialog = null
        }
    }

    // A VPN connection shows up as an active "tun0" interface
    fun isVpnActive(): Boolean {
        val allNetworks: MutableList<String> = ArrayList()
        var networkInterfaces: List<NetworkInterface?>? = null
        try {
            // If listing the interfaces throws, the exception is swallowed and the names gathered
            // so far are kept, so the check returns false when none were read.
            networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in networkInterfaces) {
                if (networkInterface!!.isUp()) allNetworks.add(networkInterface.getName())
            }
        } catch (ignored: Exception) {
        }
        // Only the exact name "tun0" counts; interfaces with other names give false.
        return allNetworks.contains("tun0")
    }

}
