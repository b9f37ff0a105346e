/*
 * Runs the main screen: a toolbar, a navigation drawer whose RecyclerView lists ten icon-and-title
 * rows, and a content frame (flContent) that shows one fragment at a time. onCreate wires the
 * toolbar toggle, a separate logout row and an item touch listener. A single tap on a drawer row
 * closes the drawer. Then, by the row's adapter position, it either swaps the fragment and toolbar
 * title, opens a web or store page, shares a referral message, or asks to log out. Both logout
 * paths clear the SessionManager session before starting LoginActivity, and Back first closes an
 * open drawer before leaving for NotiActivity.
 */
package com.melsarel.twnt.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.adapter.DrawerAdapter
import com.melsarel.twnt.dialog.DialogAnimation
import com.melsarel.twnt.dialog.DialogCallback
import com.melsarel.twnt.dialog.DialogVisibility
import com.melsarel.twnt.dialog.AppAlertDialog.AlertDialogBuilder
import com.melsarel.twnt.frag.GroupFragment
import com.melsarel.twnt.frag.HistoryFragment
import com.melsarel.twnt.frag.RechargeFragment
import com.melsarel.twnt.frag.myWorkFragment
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager

class DrawerActivity : AppCompatActivity() {

    /**
     * Paired index by index with titles (ten entries each) and handed to DrawerAdapter. The
     * position checks 0 to 9 in the touch listener assume this same order, so reordering one array
     * means reordering the other and those branches too.
     */
    private val icons = intArrayOf(R.drawable.home, R.drawable.profit_icon, R.drawable.history, R.drawable.groupicon,
        R.drawable.subscrib, R.drawable.telegram, R.drawable.ic_star_black_24dp, R.drawable.share, R.drawable.ic_security_black_24dp, R.drawable.logout)
    /**
     * Created in onCreate before any listener that can call clearSession or read referralCode.
     */
    private lateinit var session: SessionManager
    /**
     * These are the drawer labels only; the toolbar titles set on selection are separate literals
     * and differ for rows 2 to 5.
     */
    private val titles = arrayOf("My Task", "Recharge", "History",  "Group", "Subscribe", "Telegram", "Rate", "share", "Privacy Policy", "Logout")
    // The touch listener reads this field rather than its rv parameter.
    lateinit var recyclerView: RecyclerView
    companion object {
        init {
            // Runs once, when the class is first initialized, so the native library is loaded
            // before any instance reaches onCreate.
            System.loadLibrary("native-lib")
        }
    }

    /**
     * Set from drawer_layout in onCreate; the touch listener closes it on each handled tap.
     */
    private lateinit var drawerLayout: DrawerLayout

    /**
     * Holds the fragment most recently passed to replaceFragment; it is written on each fragment
     * switch and otherwise only passed straight back to replaceFragment.
     */
    private lateinit var currentFragment: Fragment

    // fragmentClass is always null, so the failed instantiation is only logged and the given fragment is shown
    fun replaceFragment(fragment: Fragment) {
        var fragment = fragment
        val fragmentClass: Class<*>? = null
        try {
            fragment = fragmentClass!!.newInstance() as Fragment
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Using replace rather than add means flContent holds one fragment. Nothing is added to
        // the back stack, so Back is handled by onBackPressed rather than by popping fragments.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit()
    }

    /**
     * An open drawer is closed and the activity stays. Otherwise NotiActivity is started and this
     * activity is finished, so it does not remain beneath NotiActivity in the back stack.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            val intent = Intent(this@DrawerActivity, NotiActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before every findViewById below, since they all look up views in this layout.
        setContentView(R.layout.activity_custum_drawer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        session = SessionManager(this@DrawerActivity)

        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer. Calling
        // syncState after registering it as a listener matches the icon to the drawer's current
        // state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        val logout = findViewById<LinearLayout>(R.id.lly_logout)
        // This logout row sits outside the list and runs the same confirm flow as drawer position
        // 9, differing only in colours, icon and animation.
        logout.setOnClickListener {

            // Cancel passes EmptyDialogCallback, whose onConfirm does nothing.
            AlertDialogBuilder(this@DrawerActivity).setTitle("Logout").setTitleColor(Color.parseColor("#E24177")).setMessage("Do you really want to Logout ?").setNegativeText("Cancel")
                    .setNegativeColor(Color.parseColor("#E24177")).setPositiveText("Ok").setPositiveColor(Color.parseColor("#FFA9A7A8"))
                    .setAnimation(DialogAnimation.SIDE).setCancelable(true).setIcon(R.drawable.ic_launcher, DialogVisibility.Visible).setPositiveCallback(object : DialogCallback {
                        override fun onConfirm() {
                            session.clearSession()
                            val intent = Intent(this@DrawerActivity, LoginActivity::class.java)
                            // CLEAR_TOP removes activities above an existing LoginActivity in its
                            // task, and the finish() below drops this activity as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            finish()
                        }
                    }).setNegativeCallback(EmptyDialogCallback()).show()
        }

        // Set before addOnItemTouchListener below; the lateinit field would throw if it were read
        // before assignment.
        recyclerView = findViewById<View>(R.id.drawerRecyclerView) as RecyclerView
        val adapter = DrawerAdapter(icons, titles)

        // For Finding single clicked on item on Drawar recycler View
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            // Returning true makes gestureDetector.onTouchEvent report true for the up event of a
            // tap. Down, scroll and fling events report false with the default listener, so the
            // list still scrolls and only a completed tap selects a row.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
        // Shown before the list is wired, so flContent holds the row 0 fragment from the start.
        currentFragment = myWorkFragment()
        replaceFragment(currentFragment)

        // Span count 1, orientation 1 (vertical), not reversed: this gives a single-column
        // vertical list.
        val mLayoutManager = GridLayoutManager(this, 1, 1, false)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, motionEvent: MotionEvent): Boolean {

                // Touches between or below rows find no child and fall through to return false.
                val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)

                if (childView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    drawerLayout.closeDrawers()

                    // Gives the same index as icons and titles. If the row has no adapter position
                    // (-1), no branch matches, but the tap is still consumed and the drawer
                    // closed.
                    val recyclePosition = recyclerView.getChildAdapterPosition(childView)

                    // Rows 0 to 3 first show an interstitial ad, then set the toolbar title and
                    // replace the content with a new fragment instance, even when the same row is
                    // tapped again.
                    if (recyclePosition == 0) {
                        AdManager.showInterstitialAd(this@DrawerActivity, AdManager.interstitialPlacementId)
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("My Task")
                        currentFragment = myWorkFragment()
                        replaceFragment(currentFragment)
                    }

                    if (recyclePosition == 1) {
                        AdManager.showInterstitialAd(this@DrawerActivity, AdManager.interstitialPlacementId)
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("Recharge")
                        currentFragment = RechargeFragment()
                        replaceFragment(currentFragment)
                    }
                    if (recyclePosition == 2) {
                        AdManager.showInterstitialAd(this@DrawerActivity, AdManager.interstitialPlacementId)
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("Paytm History")
                        currentFragment = HistoryFragment()
                        replaceFragment(currentFragment)
                    }
                    if (recyclePosition == 3) {
                        AdManager.showInterstitialAd(this@DrawerActivity, AdManager.interstitialPlacementId)

                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("My Chain")
                        currentFragment = GroupFragment()
                        replaceFragment(currentFragment)
                    }

                    // Rows 4, 5 and 8 set a title but keep the current fragment. They open the
                    // AdManager URL in an external viewer only when AdManager reports a
                    // connection; otherwise they show a toast.
                    if (recyclePosition == 4) {
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("SubScribe & Earn")

                        if (AdManager.isNetworkConnected(this@DrawerActivity)) {

                            val uri = Uri.parse(AdManager.subscribeUrl) // missing 'http://' will cause crashed
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                        else{
                            Toast.makeText(this@DrawerActivity, "No internet connection", Toast.LENGTH_SHORT).show()
                        }
                    }

                    if (recyclePosition == 5) {
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("Join Telegram & Earn")

                        if (AdManager.isNetworkConnected(this@DrawerActivity)) {

                            var uri = Uri.parse(AdManager.telegramUrl) // missing 'http://' will cause crashed
                            var intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                        else{
                            Toast.makeText(this@DrawerActivity, "No internet connection", Toast.LENGTH_SHORT).show()
                        }

                    }
                    // Opens the store listing for this package id, with no connectivity check and
                    // without changing the title or fragment.
                    if (recyclePosition == 6) {

                        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this@DrawerActivity.getPackageName())
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

                        startActivity(goToMarket)
                    }
                    if (recyclePosition == 7) {
                        val refCode = session.referralCode
                        // Example: with referral code ABC, the shared text reads "Let me introduce
                        // <app_name>  Here is my referral code is:  ABC .You should try it here:",
                        // followed at once by the store URL, since no space is added before it.
                        val msg = ("Here is my referral code is:  " + refCode + " " + ".You should try it here:")
                        val shareBody = ("Let me introduce  " + this@DrawerActivity.getString(R.string.app_name) + "  " + msg)
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "text/plain"
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody +
                                "https://play.google.com/store/apps/details?id=" + this@DrawerActivity.getPackageName())
                        // The chooser lists the apps that accept a plain-text ACTION_SEND.
                        startActivity(Intent.createChooser(sharingIntent, "Share link!"))
                    }

                    if (recyclePosition == 8) {
                        val actionBar = this@DrawerActivity.supportActionBar!!
                        actionBar.setTitle("Privacy Policy")

                        if (AdManager.isNetworkConnected(this@DrawerActivity)) {

                            val uri = Uri.parse(AdManager.privacyUrl) // missing 'http://' will cause crashed
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                        else{
                            Toast.makeText(this@DrawerActivity, "No internet connection", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Same clear-session and LoginActivity flow as the lly_logout row; Cancel
                    // passes EmptyLogoutCallback, whose onConfirm does nothing.
                    if (recyclePosition == 9) {
                        AlertDialogBuilder(this@DrawerActivity).setTitle("Logout").setTitleColor(resources.getColor(R.color.colorPrimary)).setMessage("Do you really want to Logout ?").setNegativeText("Cancel")
                                .setNegativeColor(resources.getColor(R.color.colorPrimary)).setPositiveText("Ok").setPositiveColor(Color.parseColor("#e67943"))
                                .setAnimation(DialogAnimation.POP).setCancelable(true).setIcon(R.drawable.ic_exit, DialogVisibility.Visible).setPositiveCallback(object : DialogCallback {
                                    override fun onConfirm() {
                                        session.clearSession()
                                        val intent = Intent(this@DrawerActivity, LoginActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)

                                        finish()
                                    }
                                }).setNegativeCallback(EmptyLogoutCallback()).show()
                    }
                    // Consuming the tap keeps it from reaching the row views; the rest of that
                    // gesture goes to onTouchEvent below, which ignores it.
                    return true
                } else {
                    return false
                }
            }

            // Left empty because all handling happens in onInterceptTouchEvent.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Requests from children to stop interception are ignored; this listener keeps no
            // interception state.
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

}
