/*
 * Receives calls from the telecom system and drives the call screen. onCallAdded records the call
 * in currentCall, attaches the shared callback and starts PhoneCallActivity with the number and
 * direction. The callback then reports later state changes as EventBus messages. onCallRemoved
 * detaches the callback and clears currentCall only when it still points at the removed call.
 */
package com.jy.cailing.ldx.phonecall

import android.telecom.Call
import android.telecom.InCallService

import com.jy.cailing.ldx.bean.MessageWrap
import com.jy.cailing.ldx.service.FrontNotify

import org.greenrobot.eventbus.EventBus

/**
 * Bound by the system while the app is the default phone app. Opens the call screen for each new
 * call and tells it, through EventBus, when the call is picked up ("pickUp") or ends ("hangUp");
 * an ended call's notification is removed.
 */
class PhoneCallService : InCallService() {

    enum class CallType : java.io.Serializable { CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE }

    companion object {
        /** The call the screen's controller acts on; cleared when that call is removed. */
        var currentCall: Call? = null
    }

    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            when (state) {
                Call.STATE_ACTIVE -> EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
                Call.STATE_DISCONNECTED -> {
                    // Posted first, so the screen stops its timer before the call notification goes.
                    EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
                    FrontNotify.cancelCallNotification(application)
                }
            }
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        currentCall = call
        call.registerCallback(callback)
        val number = call.details?.handle?.schemeSpecificPart
        // A call that is ringing when it arrives is taken as incoming; every other starting state,
        // such as dialing or connecting, counts as outgoing.
        val type = if (call.state == Call.STATE_RINGING) CallType.CALL_IN else CallType.CALL_OUT
        PhoneCallActivity.start(this, number, type)
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callback)
        // A later call may have replaced currentCall since, so only the call being removed may
        // clear it.
        if (currentCall == call) {
            currentCall = null
        }
    }
}
