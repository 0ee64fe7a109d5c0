/*
 * Shows a full-screen call screen that can appear over the lock screen, with layout, buttons and
 * notification chosen by a call type read from the launching intent. An intent carrying data such
 * as "tel:12345678901" is treated as a dial prompt (CALL_MAKE), with the text after the colon as
 * the number. Otherwise the number, type and an optional starting second count come from extras,
 * as set by start. initView parses the intent and wires the buttons before initData fills in the
 * number, picks the layout and starts the address lookup. MessageWrap events "pickUp" and "hangUp"
 * start a once-a-second counter or close the screen, and releaseCall stops the counter and leaves
 * EventBus.
 */
package com.jy.cailing.ldx.phonecall

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.annotation.RequiresApi

import com.jljz.ok.utils.LogUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.jy.cailing.ldx.bean.MessageWrap
import com.jy.cailing.ldx.bean.PhoneAddressBean
import com.jy.cailing.ldx.dilog.PermissionWarningDialog
import com.jy.cailing.ldx.dilog.SmsDialog
import com.jy.cailing.ldx.net.ApigRetrofitClient
import com.jy.cailing.ldx.service.FrontNotify
import com.jy.cailing.ldx.ui.base.BaseActivity
import com.jy.cailing.ldx.util.MmkvUtil
import com.jy.cailing.ldx.util.RxUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vendor.media.core.kit.util.CallController
import vendor.media.core.kit.util.CallTimeFormatter
import vendor.permission.request.PermissionRequester
import vendor.permission.request.PermissionResult

/**
 * Usable only on API 23 and above, so callers must check the API level before starting it.
 */
@RequiresApi(Build.VERSION_CODES.M)
class PhoneCallActivity : BaseActivity() {

    companion object {
        /**
         * Launches the screen from any Context, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity
         * context such as a service start it. The enum type goes in as a Serializable extra and is
         * read back with getSerializableExtra in initView. No "time" extra is set here, so the
         * counter starts from 0.
         */
        fun start(context: Context, phone: String?, type: PhoneCallService.CallType?) {
            val intent = Intent(context, PhoneCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    /**
     * Seconds shown in the call label: seeded from the "time" extra, raised by one on each tick
     * and reset to 0 by releaseCall.
     */
    private var elapsedSeconds = 0
    /**
     * Voice-call stream volume captured by turnOnSpeaker and written back by turnOffSpeaker.
     */
    private var savedVolume = 0
    /**
     * Speaker state as toggled by the tv_ysq button; it starts false, so the first press turns the
     * speaker on.
     */
    private var voiceOn = false
    /**
     * Whether tv_voice shows the muted state; it flips on every press even when no video is
     * playing.
     */
    private var muted = false
    /**
     * Chooses the layout in initData and the teardown path in onDestroy; null leaves the layout as
     * inflated.
     */
    private var callType: PhoneCallService.CallType? = null
    private var phoneNumber: String? = null
    /**
     * Created in initView before initData runs; the !! uses in initData, answerCall, hangUpCall
     * and onDestroy depend on that order.
     */
    private var callController: CallController? = null
    /**
     * Address lookup coroutine, kept so onDestroy can cancel it.
     */
    private var addressJob: Job? = null
    /**
     * Player of the ringtone video, stored once it is prepared; toggleMute changes only its
     * volume.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Main-thread tick loop for message 100. Each tick removes any other queued 100, adds one
     * second, updates label and notification, and schedules the next tick 1000 ms later. Because
     * of the removeMessages step, two startCallTimer calls (for example CALL_ACTIVE plus a later
     * "pickUp") collapse into a single loop once a tick is handled.
     */
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                removeMessages(100)
                elapsedSeconds++
                val textView = findViewById<TextView>(R.id.tv_call_number_label)
                if (textView != null) {
                    textView.text = "通话中：${CallTimeFormatter.format(elapsedSeconds)}"
                }

                // Passes code 2 with the elapsed seconds, so the notification follows the
                // on-screen counter each second.
                FrontNotify.showNotification(
                    MyDyApplication.CONTEXT as Application,
                    2, phoneNumber, elapsedSeconds
                )
                sendEmptyMessageDelayed(100, 1000L)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_phone_call
    }

    override fun initView(bundle: Bundle?) {
        Log.e("call show", "initView " + intent.data)
        // Registered first so "pickUp" and "hangUp" events are received; releaseCall is the
        // matching unregister.
        EventBus.getDefault().register(this)

        // Initialize call controller
        callController = CallController(this)

        if (intent != null) {
            if (intent.data != null) {
                val data = intent.data?.toString()
                // For "tel:12345678901" the split gives ["tel", "12345678901"] and the second
                // piece becomes the number; any intent with data is taken as a dial prompt.
                val parts = data!!.split(":")

                if(!parts.isEmpty()){
                    phoneNumber = parts[1]
                    callType = PhoneCallService.CallType.CALL_MAKE
                }

            }else{
                // The extras path used by start; a "time" of 30 makes the first tick show 31
                // seconds.
                phoneNumber = intent.getStringExtra("phone")
                callType = intent.getSerializableExtra("type") as PhoneCallService.CallType?
                elapsedSeconds = intent.getIntExtra("time", 0)
            }
        }


        // Setup window flags
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Turn-screen-on is set again in setupWindowFlags; with show-when-locked it brings the
        // screen up over the lock screen with the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)


        setupWindowFlags()

        // Setup video layout
        setupVideoLayout()

        // Setup click listeners
        RxUtils.doubleClick(
            findViewById<ImageView>(R.id.iv_phone_pick_up),
            object : RxUtils.OnEvent {
                // For a dial prompt, the pick-up button hands the number to the system dialer with
                // ACTION_CALL and closes this screen; for every other type it answers through
                // CallController.
                override fun onEventClick() {
                    // 拨打电话
                    if (callType == PhoneCallService.CallType.CALL_MAKE) {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.setData(Uri.parse("tel:$phoneNumber"))
                        startActivity(intent)
                        finish()
                    } else {
                        answerCall()
                    }
                }
            }
        )
        RxUtils.doubleClick(
            findViewById<ImageView>(R.id.iv_phone_hang_up),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    hangUpCall()
                }
            }
        )
        // Mute uses a plain click listener, unlike the other buttons, which go through
        // RxUtils.doubleClick.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener { view -> toggleMute(view) }
        RxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_sms),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    checkAndRequestPermission()
                }
            }
        )
        // Speaker toggle: voiceOn records the new state and picks which of the two audio helpers
        // runs.
        RxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_ysq),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    LogUtils.e("call voice $voiceOn")
                    if (!voiceOn) {
                        voiceOn = true
                        turnOnSpeaker()
                    } else {
                        voiceOn = false
                        turnOffSpeaker()
                    }
                }
            }
        )
    }

    /**
     * Runs after initView has set phoneNumber and callType; the switch decides which controls are
     * visible.
     */
    override fun initData() {
        // Set phone number display
        val formattedNumber = formatPhoneNumber(phoneNumber)
        findViewById<TextView>(R.id.tv_call_number).text = formattedNumber

        // Set UI based on call type
        when (callType) {
            PhoneCallService.CallType.CALL_IN -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
                showIncomingLayout()
                // Incoming calls show the video layout and post a notification with code 1 for the
                // number.
                FrontNotify.showNotification(
                    MyDyApplication.CONTEXT as Application,
                    1, phoneNumber
                )
            }

            PhoneCallService.CallType.CALL_OUT -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
                showOutgoingLayout()
                // Tells CallController the outgoing screen is open before posting the notification
                // with code 3.
                callController!!.onOutgoingScreenOpened()
                FrontNotify.showNotification(
                    MyDyApplication.CONTEXT as Application,
                    3, phoneNumber
                )
            }

            PhoneCallService.CallType.CALL_ACTIVE -> {
                // An already active call goes straight to the counting layout; the first tick
                // arrives after one second.
                startCallTimer()
            }
            PhoneCallService.CallType.CALL_MAKE -> {
                // The dial prompt hides the video, mute, SMS and speaker controls and the
                // ll_call_1 row.
                hideCallControls()
            }
            else -> {
            }
        }

        // Load phone address
        if (phoneNumber != null) {
            // Started only when a number is present, since the lookup sends it with !!.
            loadPhoneAddress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // For an active call this also clears the intent and type and calls onActiveScreenDestroyed. Every type stops
        // the tick loop and leaves EventBus through releaseCall.
        if (callType == PhoneCallService.CallType.CALL_ACTIVE) {
            releaseCall()
            setIntent(null)
            callType = null
            callController!!.onActiveScreenDestroyed()
        } else {
            releaseCall()
        }
        // Stops the lookup from writing to tv_call_loc after the activity is destroyed.
        addressJob?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        Log.e("call show", "event value ${event.message}")
        // Any other message is ignored.
        when {
            event.message == "pickUp" -> {
                // Switches to the in-call layout and starts counting.
                startCallTimer()
            }

            event.message == "hangUp" -> {
                // Stops the counter and unregisters before finishing; onDestroy then runs
                // releaseCall a second time.
                releaseCall()
                finish()
            }
        }
    }

    /**
     * Only logs: the new intent is not stored, so phoneNumber and callType keep their first-launch
     * values.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }


    override fun onPause() {
        super.onPause()
        // Close the dial prompt once it leaves the foreground
        if (callType == PhoneCallService.CallType.CALL_MAKE) {
            // The isFinishing check skips this call when the pick-up handler has already called
            // finish after starting the dialer.
            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Mask and value are identical, so these four flags are switched on and every other window
     * flag is left as it was.
     */
    private fun setupWindowFlags() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }

    /**
     * Stretches the VideoView to all four edges of its RelativeLayout parent so the video fills
     * that area.
     */
    private fun setupVideoLayout() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).setLayoutParams(layoutParams)
    }

    /**
     * Reads the saved video path: null or empty hides the video area, otherwise playback starts at
     * once. It also shows the SMS button and the ll_call_3 row and hides tv_bh and the speaker
     * button.
     */
    private fun showIncomingLayout() {
        val videoPath = MmkvUtil.getString("CallPhoneVideo")
        LogUtils.d("videoSavePath $videoPath")
        if (TextUtils.isEmpty(videoPath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoPath)
            findViewById<VideoView>(R.id.videoView).start()
        }

        findViewById<TextView>(R.id.tv_sms).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE

        // Once the video is prepared, the player is kept for toggleMute and set to loop. The view
        // keeps its background until the first frame renders, then the background becomes
        // transparent so the video shows through.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mediaPlayer = mp
                mp?.start()
                mp?.isLooping = true
                mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
                        }
                        return true
                    }
                })
            }
        })
    }

    /**
     * Used for outgoing calls and, through startCallTimer, for answered ones. It stops any
     * ringtone video, hides the video with SMS and ll_call_3, and shows the speaker button.
     */
    private fun showOutgoingLayout() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying()) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    /**
     * Only schedules the first tick; the handler keeps rescheduling itself until releaseCall
     * removes its messages.
     */
    private fun startCallTimer() {
        showOutgoingLayout()
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    private fun hideCallControls() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    private fun answerCall() {
        callController!!.answer()
    }

    /**
     * The outcome is not handled here; the screen closes on a "hangUp" event or through its own
     * lifecycle.
     */
    private fun hangUpCall() {
        callController!!.hangUp()
    }

    /**
     * Requests SEND_SMS at runtime and routes each emitted result to onSmsPermissionResult; the
     * subscription is not kept.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        PermissionRequester(this).request("android.permission.SEND_SMS")
            .subscribe { permission: PermissionResult ->
                onSmsPermissionResult(
                    permission
                )
            }
    }

    private fun onSmsPermissionResult(permission: PermissionResult) {
        // When the result's granted is true the SMS dialog opens for the current number; otherwise the
        // warning dialog is shown.
        if (permission.granted) {
            SmsDialog(this, phoneNumber).show()
        } else {
            PermissionWarningDialog(this).show()
        }
    }

    /**
     * Changes the ringtone player's volume only while it is playing; the icon, label and muted
     * flag flip on every press. Bounds are set because setCompoundDrawables uses the drawable's
     * own bounds, which are empty until set. Any exception is swallowed, leaving the state as far
     * as it got.
     */
    private fun toggleMute(view: View?) {
        try {
            if (!muted) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer!!.setVolume(0.0f, 0.0f)
                }
                // muted icon
                val drawable = resources.getDrawable(R.mipmap.call_muted)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, drawable, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                muted = true
            } else {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer!!.setVolume(1.0f, 1.0f)
                }
                // unmuted icon
                val drawable = resources.getDrawable(R.mipmap.call_unmuted)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, drawable, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "静音"
                muted = false
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Saves the current voice-call volume before forcing speakerphone on at the stream's maximum;
     * for example, volume 5 of 7 is saved as 5 and raised to 7. If the speaker is already on, only
     * the icon, the mode and the saved volume change. Exceptions are swallowed.
     */
    private fun turnOnSpeaker() {
        try {
            // speaker-on icon
            val drawable = resources.getDrawable(R.mipmap.call_speaker_on)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4

            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL // Set mode to IN_CALL for audio routing
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) // Save current voice call volume

            if (!audioManager.isSpeakerphoneOn) {
                audioManager.mode = AudioManager.MODE_IN_CALL // Ensure mode is set
                audioManager.isSpeakerphoneOn = true // Enable speakerphone
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, // Increase voice call volume to maximum
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0 // Flags (0 for no special behavior)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Turns speakerphone off and restores savedVolume only while it is on; with 5 saved, the
     * stream goes back from 7 to 5. Exceptions are swallowed.
     */
    private fun turnOffSpeaker() {
        try {
            // speaker-off icon
            val drawable = resources.getDrawable(R.mipmap.call_speaker_off)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4

            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0) // Restore original volume
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clears every pending tick, resets the counter and unregisters from EventBus; it runs on a
     * "hangUp" event and from onDestroy.
     */
    private fun releaseCall() {
        timerHandler.removeCallbacksAndMessages(null)
        elapsedSeconds = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Groups an 11-character number as 3-4-4, so "12345678901" becomes "123-4567-8901"; null,
     * empty or other lengths are returned unchanged.
     */
    private fun formatPhoneNumber(phoneNumber: String?): String? {
        return if (!TextUtils.isEmpty(phoneNumber) && phoneNumber!!.length == 11) {
            val part1 = phoneNumber.substring(0, 3)
            val part2 = phoneNumber.substring(3, 7)
            val part3 = phoneNumber.substring(7)
            part1 + "-" + part2 + "-" + part3
        } else {
            phoneNumber
        }
    }

    /**
     * Runs on the main dispatcher and asks the address service about the number. When data is
     * present, the location label shows province and city, then a space and sp; otherwise the
     * label is left as it was. Errors are swallowed.
     */
    private fun loadPhoneAddress() {
        addressJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["number"] = phoneNumber!!
                val bean: PhoneAddressBean = ApigRetrofitClient(3).service
                    .getPhoneAddreess(params)

                if (bean.data != null) {
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        "${bean.data?.province}${bean.data?.city} ${bean.data?.sp}"
                }
            } catch (_: Exception) {
            }
        }
    }


}
