/*
 * Shows each history word and passes the delete icon's tap to deleteListener with that word; the
 * adapter itself removes nothing from its list.
 */
package com.jy.cailing.ldx.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Search history rows: the word and a delete button.
 */
class SearchHiAdapter : BaseRecAdapter<String, SearchHiAdapter.Holder>() {

    interface Linstener {
        fun onClick(name: String)
    }

    /**
     * Null until set, and delete taps are ignored until then.
     */
    private var deleteListener: Linstener? = null

    fun setDeleteListener(listener: Linstener) {
        deleteListener = listener
    }

    override fun onCreateHolder(): Holder {
        return Holder(getViewByRes(R.layout.adapter_search_history))
    }

    override fun onHolder(holder: Holder?, dto: String?, position: Int) {
        holder ?: return
        holder.nameText.text = dto
        // Set again on every bind, so the click carries the word now shown in the row; a tap
        // elsewhere in the row goes to the item click listener.
        holder.deleteImage.setOnClickListener {
            dto?.let { deleteListener?.onClick(it) }
        }
    }

    class Holder(view: View) : BaseRecViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_history_name)
        val deleteImage: ImageView = view.findViewById(R.id.iv_history_delete)
    }
}
