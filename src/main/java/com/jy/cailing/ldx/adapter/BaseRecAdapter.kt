/*
 * Subclasses supply onCreateHolder and onHolder. The base records the parent and context in
 * onCreateViewHolder, so getViewByRes and context only work after RecyclerView has asked for the
 * first holder.
 */
package com.jy.cailing.ldx.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base adapter over a list the caller owns: setNewInstance and setList keep that very list, so a
 * caller that appends to it and notifies sees the new rows. A tap on a row's view goes to the item
 * click listener.
 */
abstract class BaseRecAdapter<T, VH : BaseRecViewHolder>(list: MutableList<T>? = null) :
    RecyclerView.Adapter<VH>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseRecAdapter<*, *>, view: View, position: Int)
    }

    /**
     * setNewInstance and setList replace this reference rather than copy into it, and a null
     * argument gives a fresh empty list.
     */
    var data: MutableList<T> = list ?: ArrayList()
    /**
     * lateinit, so reading it before the first onCreateViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Kept so that inflated rows get the RecyclerView's layout params.
     */
    private var parent: ViewGroup? = null
    private var onItemClickListener: OnItemClickListener? = null

    abstract fun onCreateHolder(): VH

    abstract fun onHolder(holder: VH?, dto: T?, position: Int)

    /**
     * viewType is ignored, so every row of one adapter uses the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        this.parent = parent
        context = parent.context
        return onCreateHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Set again on every bind. The position is read at tap time through
        // bindingAdapterPosition, so it stays correct after moves, and it can be NO_POSITION (-1)
        // while the row is being removed.
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(this, view, holder.bindingAdapterPosition)
        }
        // position is used directly as an index, so any change to data must be followed by a
        // notify call before the next layout.
        onHolder(holder, data[position], position)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Inflates a row layout into the RecyclerView given to onCreateViewHolder, without attaching it.
     */
    fun getViewByRes(res: Int): View {
        return LayoutInflater.from(context).inflate(res, parent, false)
    }

    /**
     * Behaves exactly like setList: both swap the list and redraw every row with
     * notifyDataSetChanged.
     */
    fun setNewInstance(list: MutableList<T>?) {
        data = list ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setList(list: MutableList<T>?) {
        data = list ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
