/*
 * Signs the user in. The button checks that both trimmed fields are non-empty, and login posts
 * them as form fields. A reply whose status is the text "true" stores userId and referralCode
 * through SessionManager, opens NotiActivity and finishes, so Back does not return to the form.
 * Any other status toasts the server's message, and a body that cannot be parsed or a transport
 * error toasts a fixed text.
 */
package com.melsarel.twnt.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Mobile number and password form; a good login saves the session and opens NotiActivity.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var numberEdit: EditText
    private lateinit var passwordEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        numberEdit = findViewById<EditText>(R.id.edt_number)!!
        passwordEdit = findViewById<EditText>(R.id.edt_password)!!
        val loginButton = findViewById<Button>(R.id.btn_login)!!
        AdManager.applyCustomFont(numberEdit, this)
        AdManager.applyCustomFont(passwordEdit, this)
        AdManager.applyCustomFont(loginButton, this)

        loginButton.setOnClickListener {
            // Trimming makes input of only spaces count as empty, and the trimmed values are what
            // is sent.
            val number = numberEdit.text.toString().trim()
            val password = passwordEdit.text.toString().trim()
            if (number.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Enter mobile number and password", Toast.LENGTH_SHORT).show()
            } else {
                login(number, password)
            }
        }
    }

    private fun login(number: String, password: String) {
        // Shown here and hidden first in both listeners, so every outcome of the request clears
        // it.
        AdManager.showProgress(this)
        val request = object : StringRequest(Request.Method.POST, AdManager.baseUrl + "Neptune/rtg_hhj/Login",
                Response.Listener<String> { response ->
                    AdManager.hideProgress()
                    try {
                        val reply = JSONObject(response)
                        // The status is compared as text: a JSON boolean true also reads as "true"
                        // through optString, while a missing status reads as empty and takes the
                        // refusal branch.
                        if (reply.optString("status") == "true") {
                            // getString throws when either key is missing, so a "true" status
                            // without them lands in the catch, and no session is stored and
                            // nothing opens.
                            SessionManager(this).createSession(reply.getString("userId"), reply.getString("referralCode"))
                            startActivity(Intent(this, NotiActivity::class.java))
                            finish()
                        } else {
                            Toast.makeText(this, reply.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener {
                    AdManager.hideProgress()
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
                }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("number" to number, "password" to password)
            }
        }
        AdManager.requestQueue(this).add(request)
    }
}
