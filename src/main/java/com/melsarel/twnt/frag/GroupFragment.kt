/*
 * Shows the user's referral group. onCreateView inflates the layout and starts loadGroup at once.
 * loadGroup builds a Retrofit client on AdManager.baseUrl, posts the stored userId to the Group
 * path and, on a 200 reply that has items, fills the list through GroupAdapter. Any other reply,
 * or a failure, leaves the list empty with no message to the user.
 */
package com.melsarel.twnt.frag

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.adapter.GroupAdapter
import com.melsarel.twnt.api.ApiInterface
import com.melsarel.twnt.converter.ApiClientProvider
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import com.melsarel.twnt.model.GroupResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lists the members who joined on the user's referral code.
 */
class GroupFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_group, container, false)
        loadGroup(view.findViewById<ListView>(R.id.list_group)!!)
        return view
    }

    /**
     * Like NotiActivity's list, one entry per item, each holding the full item list.
     */
    private fun loadGroup(listView: ListView) {
        // A new client is built on every load. baseUrl must already be set, since !! throws when
        // it is null.
        val api = Retrofit.Builder()
            .baseUrl(AdManager.baseUrl!!)
            .addConverterFactory(ApiClientProvider.getConverterFactory())
            .build()
            .create(ApiInterface::class.java)
        api.fetchGroup(SessionManager(listView.context).userId).enqueue(object : Callback<GroupResponse> {
            override fun onResponse(call: Call<GroupResponse>, response: Response<GroupResponse>) {
                val items = response.body()?.getItems()
                // An empty items list still sets an adapter, with no rows; a null body or a
                // non-200 code sets none.
                if (response.code() == 200 && items != null) {
                    val group = ArrayList<GroupResponse>()
                    // For three items this adds three entries that all share the same list, so the
                    // adapter gets three rows.
                    repeat(items.size) {
                        val entry = GroupResponse()
                        entry.setItems(items)
                        group.add(entry)
                    }
                    listView.adapter = GroupAdapter(listView.context, R.layout.listitem_group, group)
                }
            }

            override fun onFailure(call: Call<GroupResponse>, t: Throwable) {
                call.cancel()
            }
        })
    }
}
