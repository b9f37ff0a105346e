/*
 * Runs the launch screen. onCreate goes fullscreen, sets AdManager.baseUrl from a string the
 * native library returns, and reads the installed versionName. Only when a network is connected,
 * AdPrefs is not flagged and no VPN is active does it POST to the publishing-code endpoint; an
 * active VPN sets the flag instead. Either outcome of that request starts VersionCheckTask, which
 * reads the store listing off the main thread and then opens LoginActivity or shows a
 * non-cancelable update dialog. If the request is never made, the activity stays on the splash
 * layout.
 */
package com.melsarel.twnt.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.AdPrefs
import com.android.volley.toolbox.StringRequest
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response

import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

class Splash : AppCompatActivity() {

    /**
     * Set in onCreate from the package's versionName; stays null if the lookup fails, and a null
     * version never shows the update dialog.
     */
    private var version: String? = null
    /**
     * Created in onCreate; while its isFlagged value is true, onCreate skips the publishing-code
     * request.
     */
    private var adPrefs: AdPrefs? = null
    /**
     * Both buttons are bound from the inflated dialog layout in onPostExecute.
     */
    private var noButton: Button? = null
    private var yesButton: Button? = null

    // Compares the installed version with the one listed on the Play Store
    private inner class VersionCheckTask : AsyncTask<Void, Void, String>() {

        /**
         * Fetches the store page with a 30-second timeout and finds elements whose own text
         * contains "Current Version". It takes the text of their sibling elements, so the last
         * sibling visited wins. Returns null when the page can't be loaded or no such element
         * exists.
         */
        override fun doInBackground(vararg voids: Void): String? {
            var newVersion: String? = null
            try {
                val document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                if (document != null) {
                    val element = document.getElementsContainingOwnText("Current Version")
                    for (ele in element) {
                        if (ele.siblingElements() != null) {
                            val sub = ele.siblingElements()
                            for (v in sub) {
                                newVersion = v.text()
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException leaves newVersion null, which sends onPostExecute straight to
                // login.
                e.printStackTrace()
            }

            return newVersion
        }

        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            // Null or empty means no version was found, so login proceeds without any comparison.
            if (onlineVersion == null || onlineVersion.isEmpty()) {
                val i = Intent(this@Splash, LoginActivity::class.java)
                startActivity(i)
                finish()
            } else {
                // Both names are compared part by part as whole numbers, each part's leading
                // digits giving its value and a missing part counting as 0. For example, installed
                // "1.2" against store "1.2.1" shows the update dialog; an unknown installed
                // version never does.
                fun parts(name: String) = name.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
                val installed = version?.let(::parts)
                val online = parts(onlineVersion)
                // Holds the sign of the first differing part, or null when the installed version
                // is unknown or all parts match. For example, "1.2" against "1.2.0" gives null,
                // because the missing part counts as 0.
                val order = installed?.let { (0 until maxOf(it.size, online.size)).map { i -> it.getOrElse(i) { 0 }.compareTo(online.getOrElse(i) { 0 }) }.firstOrNull { c -> c != 0 } }
                if (order != null && order < 0) {
                    val inflater = layoutInflater
                    val view1 = inflater.inflate(R.layout.dialogtitel, null)
                    noButton = view1.findViewById(R.id.btnno) as Button
                    yesButton = view1.findViewById(R.id.btnyes) as Button
                    val dialog = android.app.AlertDialog.Builder(this@Splash)
                    dialog.setView(view1)
                    // Without a cancel, the dialog can only be left through one of the two
                    // buttons.
                    dialog.setCancelable(false)
                    val b = dialog.create()

                    b.show()
                    // Declining the update finishes every activity in the task and ends the
                    // process.
                    noButton!!.setOnClickListener {
                        b.dismiss()
                        this@Splash.finish()
                        this@Splash.finishAffinity()
                        System.exit(0)
                    }

                    // The store opens through a market URI, and the splash activity is left
                    // running behind it.
                    yesButton!!.setOnClickListener {
                        b.dismiss()
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    }
                } else {
                    val i = Intent(this@Splash, LoginActivity::class.java)
                    startActivity(i)
                    finish()
                }
            }
            Log.d("update", "Current version $version" + "playstore version $onlineVersion")

        }
    }


    /**
     * Supplied by native-lib; its Base64 result is decoded into AdManager.baseUrl.
     */
    external fun MainString(): String

    companion object {
        /**
         * Runs once, when the class is initialised, so the library is loaded before MainString can
         * be called.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }

    /**
     * Posts an empty form and copies the returned placement IDs and links into AdManager. Both the
     * success and the error listener start the version check, so navigation goes on either way.
     */
    private fun loadPublishingCode() {
        // The URL relies on AdManager.baseUrl, which onCreate sets before this method is called.
        val request = object : StringRequest(Request.Method.POST, AdManager.baseUrl + "Neptune/rtg_hhj/Publishing_Code",
                Response.Listener { response ->
                    VersionCheckTask().execute()
                    val dataobject: JSONObject
                    try {
                        // getString throws on the first missing key, so fields assigned before it
                        // keep their new values and the later ones keep their old ones.
                        dataobject = JSONObject(response)
                        AdManager.bannerPlacementId = dataobject.getString("FbBanner")
                        AdManager.interstitialPlacementId = dataobject.getString("FbInterstial")
                        AdManager.admobUnitId = dataobject.getString("AdMobBanner")
                        AdManager.interstitialUnitId = dataobject.getString("AdMobInterstial")
                        AdManager.subscribeUrl = dataobject.getString("subscribe")
                        AdManager.telegramUrl = dataobject.getString("JoinTelegram")
                        AdManager.privacyUrl = dataobject.getString("Privacy")

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            VersionCheckTask().execute()
            var errorResponse = error.toString()
            // A network-unreachable failure only shows a toast; any other failure is reported
            // through AdManager.reportException.
            if (errorResponse.contains("java.net.SocketException: Network is unreachable", true)) {
                val toast = Toast.makeText(this@Splash, "Network is Unrechable", Toast.LENGTH_LONG)
                toast.show()
            } else {
                errorResponse = "Failure responce--$errorResponse"
                val exception = "not get id"
                AdManager.reportException(this@Splash, errorResponse, "Advertcode", exception)
            }
        }) {
            override fun getParams(): MutableMap<String, String> {
                // An empty map means the POST carries no form fields.
                return HashMap()
            }
        }
        val requestQueue = AdManager.requestQueue(this)
        // The arguments are an initial timeout of 0 ms, 1 retry and a backoff multiplier of 1.0.
        val retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        adPrefs = AdPrefs(this)
        // the base URL comes Base64-encoded from the native library
        AdManager.baseUrl = String(Base64.decode(MainString(), Base64.DEFAULT), Charset.forName("UTF-8")) + "/"
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (AdManager.isNetworkConnected(this@Splash)) {
            if (!adPrefs!!.isFlagged) {
                if (AdManager.isVpnActive()) {
                    // Flagging skips the request, so nothing starts the version check and the
                    // splash stays on screen.
                    adPrefs!!.isFlagged = true
                } else {
                    loadPublishingCode()
                }
            }
        }

    }

}
