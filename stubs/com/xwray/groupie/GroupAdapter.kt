// Stand-in for Groupie 2.x (not served here): a RecyclerView adapter over a flat list of items,
// each item naming its layout and binding its own views.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    val root: View get() = itemView
}

abstract class Item<VH : ViewHolder> {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = ViewHolder(itemView) as VH

    /**
     * Identity here; Groupie compares view type and id.
     */
    open fun isSameAs(other: Item<*>?): Boolean = this === other

    open fun getChangePayload(newItem: Item<*>): Any? = null
}

open class GroupAdapter<VH : ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = mutableListOf<Item<*>>()

    fun add(item: Item<*>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun removeAll(toRemove: Collection<Item<*>>) {
        items.removeAll(toRemove)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getAdapterPosition(item: Item<*>): Int = items.indexOf(item)

    override fun getItemCount() = items.size

    /** The layout doubles as the view type, so a view holder is made by an item of that layout. */
    override fun getItemViewType(position: Int) = items[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return items.first { it.getLayout() == viewType }.createViewHolder(itemView) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) =
        (items[position] as Item<VH>).bind(holder, position)
}
