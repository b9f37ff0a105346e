/*
 * ArrayAdapter that shows HistoryResponse rows. Each row's inflated views are cached in a
 * ViewHolder1 kept as its tag, so recycled rows skip inflation. Row n takes its status, amount,
 * number and date from items[n] of the n-th list entry.
 */
package com.melsarel.twnt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.model.HistoryResponse

class HistoryAdapter(context: Context, private val resource: Int, private val histlist: ArrayList<HistoryResponse>) : ArrayAdapter<HistoryResponse>(context, resource, histlist) {
    lateinit var holder: ViewHolder1
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (convertView == null) {
            // load resource on view creation
            holder = ViewHolder1()
            row = inflater.inflate(resource, null)
            // The cast sets all four holder fields, so the later !! accesses hold for any row made
            // here.
            holder.status = row!!.findViewById<TextView>(R.id.txt_status) as TextView
            holder.amount = row.findViewById<TextView>(R.id.txt_amount) as TextView
            holder.number = row.findViewById<TextView>(R.id.txt_number) as TextView
            holder.date = row.findViewById<TextView>(R.id.txt_date) as TextView
            row.tag = holder
        } else {
            // get holder from row View
            holder = row!!.tag as ViewHolder1
        }
        // "true" or "false" are matched ignoring case and become Success or Pending. Any other
        // value leaves the status text a recycled row already showed, and a null status throws.
        if (histlist[position].items[position].status!!.equals("true", true))
        {
            holder.status!!.text = "Success"

        }
        if (histlist[position].items[position].status!!.equals("false", true))
        {
            holder.status!!.text ="Pending"
        }

        // The amount gets " Rs" appended, so "50" shows as "50 Rs"; a null amount throws.
        holder.amount!!.text = histlist[position].items[position].amount!! + " Rs"
        holder.number!!.text = histlist[position].items[position].number
        holder.date!!.text = histlist[position].items[position].date

        return row
    }

    inner class ViewHolder1 {
        var status: TextView? = null
        var amount: TextView? = null
        var number : TextView? = null
        var date : TextView? = null
    }
}
