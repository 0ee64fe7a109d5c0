/*
 * Subclasses JzvdStd to add its two view constructors and a static volume helper. That helper acts
 * on whichever Jzvd player is current, not on a particular instance.
 */
package com.jy.cailing.ldx.view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/**
 * The call-show video player; [setVolume] sets the volume of the video that is playing.
 */
class MyVideoPlayer : JzvdStd {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        /**
         * 0 mutes the playing video, 1 plays it at full volume.
         */
        fun setVolume(volume: Int) {
            // With no current player or media interface, this does nothing.
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(volume.toFloat(), volume.toFloat())
        }
    }
}
