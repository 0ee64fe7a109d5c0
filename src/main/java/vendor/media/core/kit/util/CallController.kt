/*
 * Acts for the call screen's buttons and lifecycle on the single call held in
 * PhoneCallService.currentCall. It re-posts the "pickUp" and "hangUp" EventBus messages that a
 * screen could have missed. Every method does nothing when there is no current call, except
 * onActiveScreenDestroyed, which treats a missing call as ended.
 */
package vendor.media.core.kit.util

import android.app.Activity
import android.telecom.Call
import android.telecom.VideoProfile

import com.jy.cailing.ldx.bean.MessageWrap
import com.jy.cailing.ldx.phonecall.PhoneCallService

import org.greenrobot.eventbus.EventBus

/**
 * The call screen's controller: acts on the call PhoneCallService holds.
 */
class CallController(private val activity: Activity) {

    /** Answers the ringing call. */
    fun answer() {
        // The call is accepted as audio only.
        PhoneCallService.currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    /** Hangs up: a ringing call is rejected, any other is disconnected. */
    fun hangUp() {
        val call = PhoneCallService.currentCall ?: return
        if (call.state == Call.STATE_RINGING) {
            // false and null mean no text reply is sent with the rejection.
            call.reject(false, null)
        } else {
            call.disconnect()
        }
    }

    /**
     * The outgoing call's screen has opened. If the call was answered before the screen
     * subscribed, its "pickUp" was missed, so it is posted again and the screen starts its timer.
     */
    fun onOutgoingScreenOpened() {
        if (PhoneCallService.currentCall?.state == Call.STATE_ACTIVE) {
            EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
        }
    }

    /**
     * The screen of an active call was destroyed, after stopping its own timer and EventBus
     * subscription. If the call is already over, no "hangUp" will come any more, so it is posted
     * here for any other screen still open for it.
     */
    fun onActiveScreenDestroyed() {
        val call = PhoneCallService.currentCall
        if (call == null || call.state == Call.STATE_DISCONNECTED) {
            EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
        }
    }
}
