/*
 * Glide loads pvurl into the poster and nm fills the title. The mark shows when the local path
 * that this item's url downloads to equals the path stored under CallPhoneVideo.
 */
package com.jy.cailing.ldx.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.lib.util.file.FilePathUtil
import com.bumptech.glide.Glide
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.bean.VideoListBean
import com.jy.cailing.ldx.util.MmkvUtil

/**
 * Video grid items: poster, name, and "已设定" on the video whose file is the saved call-show video.
 */
class VideoListAdapter : BaseRecAdapter<VideoListBean.DataDTO, VideoListAdapter.Holder>() {

    override fun onCreateHolder(): Holder {
        return Holder(getViewByRes(R.layout.adapter_video_list))
    }

    override fun onHolder(holder: Holder?, dto: VideoListBean.DataDTO?, position: Int) {
        holder ?: return
        Glide.with(context).load(dto?.pvurl).into(holder.posterImage)
        holder.nameText.text = dto?.nm
        // Computed on every bind, so the caller must notify after the saved video changes for the
        // marks to move. For example, if the stored path equals getFilePath of item B's url, only
        // B shows the mark. Both branches set visibility because holders are recycled.
        if (FilePathUtil.getFilePath(dto?.url) == MmkvUtil.getString("CallPhoneVideo")) {
            holder.setMark.visibility = View.VISIBLE
        } else {
            holder.setMark.visibility = View.GONE
        }
    }

    class Holder(view: View) : BaseRecViewHolder(view) {
        val posterImage: ImageView = view.findViewById(R.id.iv_video_poster)
        val nameText: TextView = view.findViewById(R.id.tv_video_title)
        val setMark: TextView = view.findViewById(R.id.tv_video_set_mark)
    }
}
