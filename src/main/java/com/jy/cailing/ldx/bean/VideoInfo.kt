/*
 * A mutable holder filled field by field: id defaults to 0 and contentUri to null, and toString
 * prints all three fields.
 */
package com.jy.cailing.ldx.bean

import android.net.Uri

/**
 * A local video found in MediaStore; duration in milliseconds.
 */
class VideoInfo {
    var id: Long = 0
    var duration: Int = 0
    var contentUri: Uri? = null

    override fun toString(): String {
        return "VideoInfo(id=$id, duration=$duration, contentUri=$contentUri)"
    }
}
