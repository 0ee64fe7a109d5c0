/*
 * Binds the same way as ColumnSubAdapter but over video categories. The selection lives in each
 * ColsDTO's isSelected flag, so callers update the flags and notify.
 */
package com.jy.cailing.ldx.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.bean.VideoSubBean

/**
 * Video category chips; the selected one is highlighted.
 */
class VideoSubAdapter : BaseRecAdapter<VideoSubBean.DataDTO.ColsDTO, VideoSubAdapter.Holder>() {

    override fun onCreateHolder(): Holder {
        // Inflates the ring chip layout, so any change to that layout changes both chip rows.
        return Holder(getViewByRes(R.layout.adapter_column_sub))
    }

    override fun onHolder(holder: Holder?, dto: VideoSubBean.DataDTO.ColsDTO?, position: Int) {
        holder ?: return
        holder.nameText.text = dto?.name
        // The color and weight are set in both branches, so a recycled chip drops the previous
        // highlight.
        if (dto?.isSelected == true) {
            holder.nameText.setTextColor(Color.parseColor("#FF4D6A"))
            holder.nameText.setTypeface(null, Typeface.BOLD)
        } else {
            holder.nameText.setTextColor(Color.parseColor("#333333"))
            holder.nameText.setTypeface(null, Typeface.NORMAL)
        }
    }

    class Holder(view: View) : BaseRecViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_column_sub_name)
    }
}
