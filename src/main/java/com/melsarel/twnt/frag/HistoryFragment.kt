/*
 * Shows the user's recharge history. onCreateView inflates the layout and starts loadHistory at
 * once. loadHistory builds a Retrofit client on AdManager.baseUrl, posts the stored userId to the
 * History path and, on a 200 reply that has items, fills the list through HistoryAdapter. Any
 * other reply, or a failure, leaves the list empty and shows nothing.
 */
package com.melsarel.twnt.frag

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.adapter.HistoryAdapter
import com.melsarel.twnt.api.ApiInterface
import com.melsarel.twnt.converter.ApiClientProvider
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import com.melsarel.twnt.model.HistoryResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lists the user's recharge requests.
 */
class HistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        loadHistory(view.findViewById<ListView>(R.id.list_history)!!)
        return view
    }

    /**
     * Like NotiActivity's list, one entry per item, each holding the full item list.
     */
    private fun loadHistory(listView: ListView) {
        // A client is built for each load, and baseUrl must be set before this fragment's view is
        // created, since !! throws on null.
        val api = Retrofit.Builder()
            .baseUrl(AdManager.baseUrl!!)
            .addConverterFactory(ApiClientProvider.getConverterFactory())
            .build()
            .create(ApiInterface::class.java)
        api.fetchHistory(SessionManager(listView.context).userId).enqueue(object : Callback<HistoryResponse> {
            override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>) {
                val items = response.body()?.getItems()
                // Both conditions must hold. An empty list gives an adapter with no rows, while a
                // null body or another code leaves any earlier adapter in place.
                if (response.code() == 200 && items != null) {
                    val history = ArrayList<HistoryResponse>()
                    // With two items, two entries are added, each holding the same two-item list,
                    // so the adapter gets one row per item.
                    repeat(items.size) {
                        val entry = HistoryResponse()
                        entry.setItems(items)
                        history.add(entry)
                    }
                    listView.adapter = HistoryAdapter(listView.context, R.layout.listitem_history, history)
                }
            }

            override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                call.cancel()
            }
        })
    }
}
