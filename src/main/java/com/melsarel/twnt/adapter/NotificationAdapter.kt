/*
 * ArrayAdapter that shows one news line per NotificationResponse row. It reuses a recycled row's
 * ViewHolder from its tag and inflates resource only when none is given. Row n shows items[n].news
 * from the n-th list entry.
 */
package com.melsarel.twnt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.model.NotificationResponse

class NotificationAdapter(context: Context, private val resource: Int, private val notificationlist: ArrayList<NotificationResponse>) : ArrayAdapter<NotificationResponse>(context, resource, notificationlist) {
    lateinit var holder: ViewHolder
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (convertView == null) {
            // load resource on view creation
            holder = ViewHolder()
            row = inflater.inflate(resource, null)
            holder.news = row!!.findViewById<TextView>(R.id.tv_news) as TextView
            row.tag = holder
        } else {
            // get holder from row View
            holder = row!!.tag as ViewHolder
        }
        // For position 1 this reads notificationlist[1].items[1], so each entry needs at least
        // position + 1 items; a null items list throws.
        holder.news!!.text = notificationlist[position].items!![position].news
        return row
    }

    inner class ViewHolder {
        var news: TextView? = null
    }
}
