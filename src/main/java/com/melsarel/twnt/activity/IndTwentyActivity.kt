/*
 * Sends one step report as soon as the screen opens. A banner is placed first, then the signed-in
 * user's id is posted to the path in AdManager.apNext, and whatever the server answers is written
 * into the result text.
 */
package com.melsarel.twnt.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Reports one task step to the path the last Assignment_Rst reply gave (AdManager.apNext) and
 * shows the server's message.
 */
class IndTwentyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ind_twenty)

        AdManager.showBannerAd(this, findViewById<LinearLayout>(R.id.lly_step_ad)!!, AdManager.adPlacementId)
        val resultText = findViewById<TextView>(R.id.txt_step_result)!!

        // A signed-out user is still posted, with an empty userId, because the request goes out
        // without checking the session.
        val userId = SessionManager(this).userId ?: ""
        val request = object : StringRequest(Request.Method.POST, AdManager.baseUrl + AdManager.apNext,
                Response.Listener<String> { response ->
                    resultText.text = try {
                        // optString gives an empty string when the reply has no message, so a
                        // valid reply without one leaves the text blank. Only a body that is not a
                        // JSON object, or a transport error, shows the fixed error text.
                        JSONObject(response).optString("message")
                    } catch (e: JSONException) {
                        "Network error"
                    }
                }, Response.ErrorListener {
                    resultText.text = "Network error"
                }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("userId" to userId)
            }
        }
        AdManager.requestQueue(this).add(request)
    }
}
