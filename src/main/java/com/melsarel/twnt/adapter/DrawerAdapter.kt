/*
 * Binds a fixed set of drawer rows. Each row inflates listitem_drawer and takes its icon and title
 * from the same index of the two arrays.
 */
package com.melsarel.twnt.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melsarel.twenty.twnty.R

/**
 * One drawer row per entry; icons and titles are parallel and must be the same length.
 */
class DrawerAdapter(private val icons: IntArray, private val titles: Array<String>) : RecyclerView.Adapter<DrawerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_drawer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(icons[position])
        holder.title.text = titles[position]
    }

    /**
     * The count comes from titles, so a shorter icons array throws when a row past its end is
     * bound, and extra icons are never shown.
     */
    override fun getItemCount(): Int = titles.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.img_drawer_icon)!!
        val title: TextView = view.findViewById<TextView>(R.id.txt_drawer_title)!!
    }
}
