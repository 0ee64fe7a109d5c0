/*
 * Drives the call screen end to end under Robolectric. Each test builds a telecom Call whose
 * adapter methods are recorded by name, hands it to PhoneCallService, and opens PhoneCallActivity
 * from the intent the service started. The test then reads views, the per-call notification (id 2)
 * and the shadow video view. state() moves the call on by both setting the state and firing the
 * callbacks. The shared adapterCalls list is what makes answer, reject and disconnect observable,
 * and screen() fills intent and controller so later steps can rebuild or destroy the same screen.
 * Time moves only through sleep(), which advances the main looper clock.
 */
package com.jy.cailing.ldx;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.ParcelableCall;
import android.telecom.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telecom.IInCallAdapter;
import com.jy.cailing.ldx.dilog.PermissionWarningDialog;
import com.jy.cailing.ldx.dilog.SmsDialog;
import com.jy.cailing.ldx.phonecall.PhoneCallActivity;
import com.jy.cailing.ldx.phonecall.PhoneCallService;
import com.jy.cailing.ldx.util.MmkvUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

public class PhoneCallTest extends AppTest {
    /**
     * Stored under the CallPhoneVideo key before a ringing call arrives, and expected back as the
     * video view's path; the SMS/mute test also registers media info for this exact data source.
     */
    private static final String VIDEO = "/sdcard/show.mp4";
    /**
     * Every Call built by call() appends to this one list, in call order, so the second half of
     * the hang-up test expects both the earlier rejectCall and the new disconnectCall.
     */
    private final List<String> adapterCalls = new ArrayList<>();
    /**
     * Captured by screen() from the service's started activity; the outgoing test reuses it to
     * build a second screen for the same call.
     */
    private Intent intent;
    private ActivityController<PhoneCallActivity> controller;

    /** A telecom call in the given state whose answer/reject/disconnect land in adapterCalls. */
    private Call call(int state, String number) {
        // A dynamic proxy stands behind InCallAdapter: every invoked method is recorded by name
        // and returns null, and nothing is forwarded further.
        IInCallAdapter rec = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (p, m, a) -> {
                    adapterCalls.add(m.getName());
                    return null;
                });
        // Call is built reflectively with a null Phone and the id "1"; the state argument becomes
        // the call's initial state.
        Call c = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "1"),
                from(InCallAdapter.class, new InCallAdapter(rec)), from(int.class, state),
                from(String.class, app.getPackageName()), from(int.class, 35));
        // Details are set on the shadow separately, and the handle tel:<number> is where the
        // number comes from that the tests later expect as the "phone" extra and on screen.
        shadowOf(c).setDetails(Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder()
                .setId("1").setState(state).setConferenceableCallIds(new ArrayList<>()).setHandle(Uri.parse("tel:" + number)).createParcelableCall()));
        return c;
    }

    /** Hands the call to the service and opens the screen it starts. */
    private PhoneCallActivity screen(Call c, PhoneCallService.CallType type) {
        // Only onCallAdded is called on a freshly created service; the service must start
        // PhoneCallActivity itself, carrying the call type as the serializable "type" extra.
        Robolectric.buildService(PhoneCallService.class).create().get().onCallAdded(c);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type, intent.getSerializableExtra("type"));
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out before the test reads them.
        controller = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * setState alone only changes what getState returns; triggerStateChanged is what reaches the
     * registered callbacks, and the screen reacts only to both together.
     */
    private static void state(Call c, int state) {
        shadowOf(c).setState(state);
        shadowOf(c).triggerStateChanged(state);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Reads the text extra of notification id 2, the one tied to the call; ended() checks that
     * this id is removed while id 1 stays.
     */
    private String note() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2)
                .extras.getCharSequence("android.text").toString();
    }

    /**
     * Advances the paused main looper's clock and runs whatever came due, so the per-second
     * duration display moves by exactly one step per sleep(1000).
     */
    private static void sleep(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Compound drawables are ordered left, top, right, bottom, so index 1 is the top icon; the
     * resource id it was created from shows which icon a toggle chose.
     */
    private static int icon(TextView v) {
        return shadowOf(v.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void incomingCallShowsVideoAndLocationThenCountsOnceAnswered() {
        MmkvUtil.set("CallPhoneVideo", VIDEO);
        Call c = call(Call.STATE_RINGING, "13812345678");
        PhoneCallActivity a = screen(c, PhoneCallService.CallType.CALL_IN);
        assertEquals("13812345678", intent.getStringExtra("phone"));
        assertEquals("来电", text(a, R.id.tv_call_number_label));
        // An 11-digit number is shown in 3-4-4 groups: 13812345678 becomes 138-1234-5678.
        assertEquals("138-1234-5678", text(a, R.id.tv_call_number));
        // The location line is filled asynchronously, so the test waits for it rather than
        // asserting at once.
        waitFor(() -> text(a, R.id.tv_call_loc).equals("广东深圳 移动"));
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoView));
        assertEquals(View.VISIBLE, vis(a, R.id.rl_video));
        assertEquals(VIDEO, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("来电", note());

        a.findViewById(R.id.iv_phone_pick_up).performClick();
        // Pick-up on a ringing call issues answerCall only; the move to ACTIVE is simulated
        // separately on the next line.
        assertEquals(Arrays.asList("answerCall"), adapterCalls);
        state(c, Call.STATE_ACTIVE);
        assertEquals(View.GONE, vis(a, R.id.rl_video));
        assertEquals(View.GONE, vis(a, R.id.ll_call_3));
        // From ACTIVE on, each second adds one to both the label and the notification text: 00:01
        // after the first sleep, 00:02 after the second.
        sleep(1000);
        assertEquals("通话中：00:01", text(a, R.id.tv_call_number_label));
        assertEquals("通话中 00:01", note());
        sleep(1000);
        assertEquals("通话中：00:02", text(a, R.id.tv_call_number_label));
        assertEquals("通话中 00:02", note());

        // Destroying the screen doesn't end the call: the notification's content intent reopens
        // it, and the count goes on from 00:02 to 00:03. The elapsed time therefore lives outside
        // the activity.
        controller.destroy();
        Intent reopen = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2).contentIntent).getSavedIntent();
        ActivityController<PhoneCallActivity> active = Robolectric.buildActivity(PhoneCallActivity.class, reopen).setup();
        sleep(1000);
        assertEquals("通话中：00:03", text(active.get(), R.id.tv_call_number_label));
        // With no screen alive, two more seconds leave the notification at 00:03, and the
        // destroyed activity must no longer be registered on the default EventBus.
        active.destroy();
        sleep(2000);
        assertEquals("通话中 00:03", note());
        assertFalse(EventBus.getDefault().isRegistered(active.get()));
    }

    @Test
    public void outgoingCallShowsCallingLayoutAndAnAnsweredOneCountsAtOnce() {
        // The short number 10086 is shown as given, without the grouping applied to the 11-digit
        // number.
        Call c = call(Call.STATE_DIALING, "10086");
        PhoneCallActivity a = screen(c, PhoneCallService.CallType.CALL_OUT);
        assertEquals("10086", text(a, R.id.tv_call_number));
        assertEquals("呼叫中···", text(a, R.id.tv_call_number_label));
        assertEquals(View.GONE, vis(a, R.id.rl_video));
        assertEquals(View.GONE, vis(a, R.id.ll_call_3));
        assertEquals(View.GONE, vis(a, R.id.tv_sms));
        assertEquals(View.VISIBLE, vis(a, R.id.tv_ysq));
        assertEquals("呼叫中", note());
        TextView voice = a.findViewById(R.id.tv_voice);
        // Mute toggles between two labels; a second click restores the first, so the state is a
        // plain flip.
        voice.performClick();
        assertEquals("取消静音", voice.getText().toString());
        assertEquals(0x7f0c003b, icon(voice));
        voice.performClick();
        assertEquals("静音", voice.getText().toString());

        // Only setState, with no callback: a screen built afresh from the same intent must read
        // the call's current state itself and count at once, reaching 00:01 after one second.
        shadowOf(c).setState(Call.STATE_ACTIVE);
        PhoneCallActivity b = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().get();
        sleep(1000);
        assertEquals("通话中：00:01", text(b, R.id.tv_call_number_label));
    }

    /** The call screen closed and the call notification gone, the resident one kept. */
    private void ended(PhoneCallActivity a) {
        sleep(2000);
        assertTrue(a.isFinishing());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(2));
        assertNotNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void hangUpRejectsRingingDisconnectsActiveAndAnEndedCallClosesScreenAndNotification() {
        Call c = call(Call.STATE_RINGING, "13812345678");
        PhoneCallActivity a = screen(c, PhoneCallService.CallType.CALL_IN);
        // No CallPhoneVideo value is set in this test, so the video area stays hidden.
        assertEquals(View.GONE, vis(a, R.id.rl_video));
        // Hang-up on a ringing call rejects it, but the screen stays open until the DISCONNECTED
        // state arrives.
        a.findViewById(R.id.iv_phone_hang_up).performClick();
        assertEquals(Arrays.asList("rejectCall"), adapterCalls);
        assertFalse(a.isFinishing());
        state(c, Call.STATE_DISCONNECTED);
        ended(a);

        Call d = call(Call.STATE_RINGING, "13812345678");
        PhoneCallActivity b = screen(d, PhoneCallService.CallType.CALL_IN);
        state(d, Call.STATE_ACTIVE);
        sleep(1000);
        assertEquals("通话中 00:01", note());
        // Hang-up on an active call disconnects instead of rejecting.
        b.findViewById(R.id.iv_phone_hang_up).performClick();
        assertEquals(Arrays.asList("rejectCall", "disconnectCall"), adapterCalls);
        state(d, Call.STATE_DISCONNECTED);
        ended(b);
    }

    @Test
    public void inCallControlsMuteSpeakerAndSmsReply() throws Exception {
        MmkvUtil.set("CallPhoneVideo", VIDEO);
        PhoneCallActivity a = screen(call(Call.STATE_RINGING, "13812345678"), PhoneCallService.CallType.CALL_IN);
        // ShadowMediaPlayer needs media info for a data source before prepare() succeeds; here the
        // duration is 15000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        // The shadow video view prepares no player, so the test hands its own prepared player to
        // the screen's OnPreparedListener; the screen starts it and later drives its volume.
        shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());
        TextView voice = a.findViewById(R.id.tv_voice);
        // Mute sets the video player's volume to 0 and swaps the icon; unmute restores volume 1
        // and the other icon.
        voice.performClick();
        assertEquals("取消静音", voice.getText().toString());
        assertEquals(0x7f0c003b, icon(voice));
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        voice.performClick();
        assertEquals("静音", voice.getText().toString());
        assertEquals(0x7f0c0031, icon(voice));
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0f);

        AudioManager am = a.getSystemService(AudioManager.class);
        // Voice-call volume is set to 2 first, so that speaker-off can be checked to restore it
        // after speaker-on raised it to the stream maximum.
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        TextView speaker = a.findViewById(R.id.tv_ysq);
        speaker.performClick();
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(0x7f0c003c, icon(speaker));
        sleep(500);
        speaker.performClick();
        assertFalse(am.isSpeakerphoneOn());
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(0x7f0c0032, icon(speaker));

        a.findViewById(R.id.tv_sms).performClick();
        // The SMS button requests SEND_SMS; the test answers that request as denied, which must
        // show PermissionWarningDialog.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionWarningDialog);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        sleep(500);
        // Once the permission is granted, the same button opens SmsDialog, and tapping its first
        // row sends that message to the caller's number.
        a.findViewById(R.id.tv_sms).performClick();
        SmsDialog dialog = (SmsDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.sms_list)).getChildAt(0).performClick();
        SmsManager sms = a.getSystemService(SmsManager.class);
        assertEquals("13812345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("现在不方便接听，稍后回电。", shadowOf(sms).getLastSentTextMessageParams().getText());
    }

    @Test
    public void dialRequestShowsNumberWithoutControlsAndPlacesTheCall() {
        // An ACTION_DIAL intent opens the screen directly, without the service or a Call, so the
        // in-call controls are all hidden.
        PhoneCallActivity a = Robolectric.buildActivity(PhoneCallActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13812345678"))).setup().get();
        assertEquals("138-1234-5678", text(a, R.id.tv_call_number));
        for (int id : new int[]{R.id.rl_video, R.id.tv_voice, R.id.tv_sms, R.id.tv_ysq, R.id.ll_call_1}) {
            assertEquals(View.GONE, vis(a, id));
        }
        // Pick-up here places the call by starting ACTION_CALL with the same tel: Uri, then
        // finishes the screen.
        a.findViewById(R.id.iv_phone_pick_up).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13812345678"), call.getData());
        assertTrue(a.isFinishing());
    }
}
