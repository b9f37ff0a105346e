/*
 * ArrayAdapter that shows GroupResponse rows. It inflates resource only when no recycled row is
 * passed in, and stores the four TextViews in a ViewHolder1 kept as the row's tag. Row n shows
 * fields of items[n] inside the n-th list entry.
 */
package com.melsarel.twnt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.model.GroupResponse

class GroupAdapter(context: Context, private val resource: Int, private val grplist: ArrayList<GroupResponse>) : ArrayAdapter<GroupResponse>(context, resource, grplist) {
    /**
     * Reassigned on every getView call, so it refers to the holder of the row bound last.
     */
    lateinit var holder: ViewHolder1
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (convertView == null) {
            // load resource on view creation
            holder = ViewHolder1()
            row = inflater.inflate(resource, null)
            holder.number = row!!.findViewById<TextView>(R.id.txt_number) as TextView
            holder.name = row.findViewById<TextView>(R.id.txt_name) as TextView
            holder.count = row.findViewById<TextView>(R.id.txt_count) as TextView
            holder.id = row.findViewById<TextView>(R.id.txt_id) as TextView
            row.tag = holder
        } else {
            // get holder from row View
            holder = row!!.tag as ViewHolder1
        }

        // For position 2 this reads grplist[2].items[2], so that entry's items needs at least
        // three elements; a null items throws here.
        holder.number!!.text = grplist[position].items!![position].number
        holder.name!!.text = grplist[position].items!![position].name
        holder.count!!.text = grplist[position].items!![position].count
        holder.id!!.text = grplist[position].items!![position].id

        return row
    }

    inner class ViewHolder1 {
        var name: TextView? = null
        var number: TextView? = null
        var count : TextView? = null
        var id : TextView? = null
    }
}
