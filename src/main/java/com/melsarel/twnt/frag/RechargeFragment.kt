/*
 * Sends a recharge request. onCreateView wires the button, which trims both fields and refuses
 * empty ones with a toast. recharge then posts userId, number and amount to the Recharge path
 * through AdManager's request queue. Whatever the server answers is toasted. The form is not
 * cleared, and each tap sends a new request.
 */
package com.melsarel.twnt.frag

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * Number and amount form that sends a recharge request and toasts the server's message.
 */
class RechargeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recharge, container, false)
        val numberEdit = view.findViewById<EditText>(R.id.edt_recharge_number)!!
        val amountEdit = view.findViewById<EditText>(R.id.edt_recharge_amount)!!
        view.findViewById<Button>(R.id.btn_recharge)!!.setOnClickListener {
            val number = numberEdit.text.toString().trim()
            val amount = amountEdit.text.toString().trim()
            // The amount is checked only for being non-empty; its format is left to the server.
            if (number.isEmpty() || amount.isEmpty()) {
                Toast.makeText(view.context, "Enter number and amount", Toast.LENGTH_SHORT).show()
            } else {
                recharge(view, number, amount)
            }
        }
        return view
    }

    private fun recharge(view: View, number: String, amount: String) {
        // The listeners toast through this context taken from the view, not through the fragment's
        // own.
        val context = view.context
        // A signed-out user is sent with an empty userId rather than having the field left out.
        val userId = SessionManager(context).userId ?: ""
        val request = object : StringRequest(Request.Method.POST, AdManager.baseUrl + "Neptune/rtg_hhj/Recharge",
                Response.Listener<String> { response ->
                    val message = try {
                        // A reply that is valid JSON but has no message toasts an empty string.
                        JSONObject(response).optString("message")
                    } catch (e: JSONException) {
                        "Something went wrong"
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }, Response.ErrorListener {
                    Toast.makeText(context, "Network error", Toast.LENGTH_SHORT).show()
                }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("userId" to userId, "number" to number, "amount" to amount)
            }
        }
        AdManager.requestQueue(context).add(request)
    }
}
