/*
 * Each bind sets the text, picks the title color and playing-mark visibility from isPlaying, and
 * registers the set button's click again for that row's item. The class is open so the search list
 * can reuse all of this binding.
 */
package com.jy.cailing.ldx.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.bean.ColumnListBean

/**
 * Ring rows of a sub-column (and of a search): title, singer, a playing mark and the set-ringtone
 * button.
 */
open class ColumnListAdapter : BaseRecAdapter<ColumnListBean.Data, ColumnListAdapter.Holder>() {

    /**
     * Receives the row's item when its set button is tapped; a tap on the row itself goes to
     * BaseRecAdapter's item listener instead.
     */
    interface Linstener {
        fun onClick(bean: ColumnListBean.Data)
    }

    /**
     * Optional; when none is set, taps on the set button do nothing.
     */
    private var setListener: Linstener? = null

    fun setSetListener(listener: Linstener) {
        setListener = listener
    }

    override fun onCreateHolder(): Holder {
        return Holder(getViewByRes(R.layout.adapter_column_list))
    }

    override fun onHolder(holder: Holder?, dto: ColumnListBean.Data?, position: Int) {
        holder ?: return
        holder.titleText.text = dto?.title
        holder.singerText.text = dto?.singer
        // Both branches set the color and visibility, because a recycled holder keeps the previous
        // row's state. A null dto counts as not playing.
        if (dto?.isPlaying == true) {
            holder.titleText.setTextColor(Color.parseColor("#FF4D6A"))
            holder.playingText.visibility = View.VISIBLE
        } else {
            holder.titleText.setTextColor(Color.parseColor("#333333"))
            holder.playingText.visibility = View.GONE
        }
        // The lambda captures this bind's dto, so a reused holder calls back with the item it
        // shows now; a null dto sends nothing.
        holder.setText.setOnClickListener {
            dto?.let { setListener?.onClick(it) }
        }
    }

    /**
     * Views are looked up once per holder, not on every bind.
     */
    class Holder(view: View) : BaseRecViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.tv_column_title)
        val singerText: TextView = view.findViewById(R.id.tv_column_singer)
        val playingText: TextView = view.findViewById(R.id.tv_column_playing)
        val setText: TextView = view.findViewById(R.id.tv_column_set)
    }
}
