/*
 * Shows a list of notifications fetched over Retrofit, two banner ad slots, and a start button
 * that opens DrawerActivity. onCreate binds the views and helpers and, when a connection exists,
 * calls loadNotifications. loadNotifications builds a fresh ApiInterface through
 * createApiInterface and enqueues the request. The asynchronous callback either clears the session
 * and returns to LoginActivity, or refills the shared notifications list and rebinds the ListView
 * adapter. A back press opens a confirmation dialog, and choosing Ok ends the whole process.
 */
package com.melsarel.twnt.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.adapter.NotificationAdapter
import com.melsarel.twnt.api.ApiInterface
import com.melsarel.twnt.converter.ApiClientProvider
import com.melsarel.twnt.dialog.AppAlertDialog.AlertDialogBuilder
import com.melsarel.twnt.dialog.DialogAnimation
import com.melsarel.twnt.dialog.DialogCallback
import com.melsarel.twnt.dialog.DialogVisibility
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.AdPrefs
import com.melsarel.twnt.helper.SessionManager
import com.melsarel.twnt.model.NotificationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class NotiActivity : AppCompatActivity() {

    private var listView: ListView? = null
    private var adTopLayout: LinearLayout? = null
    private var adBottomLayout: LinearLayout? = null
    private var startButton: Button? = null
    private var sessionManager: SessionManager? = null
    private var adPrefs: AdPrefs? = null
    /**
     * Backing list passed to every NotificationAdapter built in loadNotifications; it is cleared
     * before each 200 response is copied in, so entries do not pile up across loads.
     */
    private val notifications = ArrayList<NotificationResponse>()

    /**
     * The callbacks run later and dereference sessionManager and listView, so onCreate must set
     * both before this is called.
     */
    private fun loadNotifications() {
        val request = createApiInterface()
        val call = request.fetchNotifications()
        call.enqueue(object : Callback<NotificationResponse> {
            override fun onResponse(call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                // A null body and a body without a status both give null here and fall to the else
                // branch.
                val statusCode = response.body()?.getStatus()
                if (statusCode != null) {
                    val statusResult = statusCode.equals("01", true)
                    // Only a status equal to 01, ignoring case, ends the session; any other
                    // non-null status leaves the screen unchanged.
                    if (statusResult) {
                        Toast.makeText(this@NotiActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                        sessionManager!!.clearSession()
                        val intent = Intent(this@NotiActivity, LoginActivity::class.java)
                        // These flags start LoginActivity, and the finish call then removes this
                        // screen, so back cannot return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    // Any exception thrown in this block, such as from a null body or null items
                    // reached through the double-bang calls, is caught and ignored.
                    try {
                        if (response.code() == 200) {
                            // Clear existing data
                            notifications.clear()

                            val items = response.body()!!.getItems()!!

                            // For three items, three entries are added and the adapter is rebuilt
                            // and reassigned three times; an empty item list assigns no new
                            // adapter.
                            for (item in items) {
                                val notificationResponse = NotificationResponse()
                                notificationResponse.setItems(response.body()!!.getItems()!!)
                                notifications.add(notificationResponse)

                                if (this@NotiActivity != null) {
                                    val adapter = NotificationAdapter(this@NotiActivity, R.layout.listitem_notification1, notifications)
                                    listView!!.adapter = adapter
                                }
                            }
                        }
                    } catch (ex: Exception) {

                    }
                }

            }

            override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                call.cancel()
                // Only a failure whose text matches this exact socket message, ignoring case,
                // shows a toast; every other failure passes silently.
                if(t.toString().equals("java.net.SocketException: Network is unreachable", true)){
                    Toast.makeText(this@NotiActivity, "Network is Unrechable",Toast.LENGTH_LONG).show()
                }
            }
        })
    }
    /**
     * Builds a new Retrofit instance on every call from the base URL held in AdManager and the
     * shared converter factory, then returns its ApiInterface proxy.
     */
    fun createApiInterface(): ApiInterface {
        val converterFactory = ApiClientProvider.getConverterFactory()

        val responseObj = Retrofit.Builder()
            .baseUrl(AdManager.baseUrl)
            .addConverterFactory(converterFactory)
            .build()
            .create(ApiInterface::class.java)

        return responseObj
    }

    override fun onBackPressed() {
        // Back never leaves directly. Ok finishes this activity and its affinity, then stops the
        // process with exit code 0, while Cancel runs NoOpDialogCallback and keeps the screen
        // open.
        AlertDialogBuilder(this)
            .setTitle("Alert")
            .setTitleColor(resources.getColor(R.color.colorPrimary))
            .setMessage("Do you really want to Exit ?")
            .setNegativeText("Cancel")
            .setNegativeColor(resources.getColor(R.color.colorPrimary))
            .setPositiveText("Ok")
            .setPositiveColor(Color.parseColor( "#" + "e67943"))
            .setAnimation(DialogAnimation.SLIDE)
            .setCancelable(true)
            .setIcon(R.drawable.ic_star_border_black_24dp, DialogVisibility.Visible)
            .setPositiveCallback(object : DialogCallback {override fun onConfirm() { finish(); finishAffinity(); System.exit(0) } })
            .setNegativeCallback( NoOpDialogCallback() )
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById lookups below, or they return null and
        // the casts throw.
        setContentView(R.layout.activity_noti)

        val context: Context = this@NotiActivity
        // Both helpers are created here because the network branch below and the response callback
        // dereference them.
        adPrefs = AdPrefs(context)
        sessionManager = SessionManager(context)
        adTopLayout = findViewById<View>(R.id.lly_ad_top) as LinearLayout
        adBottomLayout = findViewById<View>(R.id.lly_ad_bottom) as LinearLayout
        startButton = findViewById<View>(R.id.btn_start) as Button
        AdManager.applyCustomFont(startButton!!, context)
        startButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Navigate to the DrawerActivity
                val intent = Intent(this@NotiActivity, DrawerActivity::class.java)
                startActivity(intent)
            }
        })
        listView = findViewById<View>(R.id.list_news) as ListView

        // Without a connection only a toast appears; no notifications load and no banners show.
        if(AdManager.isNetworkConnected(context)) {
            // Notifications load only while the notices block is unset and no VPN is active; with a
            // VPN, the block is set instead and the list stays empty.
            if(!adPrefs!!.isNoticesBlocked) {
                if (AdManager.isVpnActive()) {
                    adPrefs!!.setNoticesBlocked(true)
                } else {
                    loadNotifications()
                }
            }
            // Banners show whenever a connection exists, whatever the block branch did.
            AdManager.showBannerAd(context, adTopLayout!!, AdManager.bannerPlacementId)
            AdManager.showBannerAd(context, adBottomLayout!!, AdManager.bannerPlacementId)
        } else{
            Toast.makeText(context, "no internet conncetion", Toast.LENGTH_SHORT).show()
        }
    }

}
