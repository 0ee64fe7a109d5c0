/*
 * Covers the video side of the app against StandInServer. It tests the home fragment's category
 * list and paged grid with its offline retry, and the full-screen VideoListActivity pager with
 * autoplay, paging, mute and the set panel. It also tests the three set actions (call show,
 * ringtone, local video) with their permission prompts, default-dialer requests and result
 * dialogs. open() fetches a real first page, launches VideoListActivity the way the app does and
 * registers this test on EventBus, so posted collects every MessageWrap message. tapGranted and
 * answer play the user's part in the permission prompt and the dialer request, and dialog()
 * checks, and may confirm, the result dialog.
 */
package com.jy.cailing.ldx.video;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.lib.util.file.FilePathUtil;
import com.jy.cailing.ldx.AppTest;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.ui.MainActivity;
import com.jy.cailing.ldx.adapter.VideoListAdapter;
import com.jy.cailing.ldx.adapter.VideoSubAdapter;
import com.jy.cailing.ldx.bean.MessageWrap;
import com.jy.cailing.ldx.bean.VideoInfo;
import com.jy.cailing.ldx.bean.VideoListBean;
import com.jy.cailing.ldx.net.ApigRetrofitClient;
import com.jy.cailing.ldx.phonecall.LocalVideoListActivity;
import com.jy.cailing.ldx.phonecall.PhoneCallActivity;
import com.jy.cailing.ldx.phonecall.PhoneCallService;
import com.jy.cailing.ldx.phonecall.VideoListActivity;
import com.jy.cailing.ldx.ui.home.HomeFragment;
import com.jy.cailing.ldx.util.MmkvUtil;
import com.jy.cailing.ldx.util.ShowResultUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

public class VideoCallShowTest extends AppTest {
    /**
     * The result dialog texts: success, and the failure that asks the user to grant permission and
     * try again.
     */
    private static final String OK = "设置成功", REFUSED = "设置失败，请授予权限后重试";
    private final List<String> posted = new ArrayList<>();

    /**
     * Without a threadMode, EventBus delivers on the posting thread, so posts made on the main
     * looper reach posted before the post call returns.
     */
    @Subscribe
    public void onEvent(MessageWrap m) {
        posted.add(m.message);
    }

    private static View holder(RecyclerView rv, int pos) {
        // Scrolling first, then measuring and laying out at 1080x1920, attaches the target
        // position so its view holder can be found.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads a static field declared on VideoListActivity by reflection, for companion state that
     * has no getter, such as startPosition and page.
     */
    private static Object companion(String field) throws Exception {
        Field f = VideoListActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private VideoListActivity open(int pos) throws Exception {
        // EventBus rejects a second registration of the same subscriber, so open() may run only
        // once per test.
        EventBus.getDefault().register(this);
        Map<String, Object> q = new HashMap<>();
        q.put("id", "318110");
        q.put("px", 0);
        q.put("ps", 10);
        // Fetches page 0 of 10 items for category 318110 synchronously, so the activity starts
        // with the list the server actually serves.
        VideoListBean b = (VideoListBean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> new ApigRetrofitClient(2).getService().getVideoList(q, c));
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoListActivity.Companion.start(from, new ArrayList<>(b.getData()), pos, "318110", 0);
        // Companion.start starts the screen for result from a host activity. Its intent is taken
        // from the host's for-result queue and used to build the real VideoListActivity.
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // Registers a resolvable target for ACTION_CHANGE_DEFAULT_DIALER in the shadow package
        // manager, so the app's dialer request has somewhere to go and can be answered with
        // answer().
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.applicationInfo.packageName = "com.android.server.telecom";
        dialer.activityInfo.name = "RoleRequest";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER), dialer);
        return a;
    }

    private void tapGranted(VideoListActivity a, View v) {
        v.performClick();
        // Any activity the click started for result is popped and dropped, so the queue holds only
        // what follows the permission result.
        shadowOf(a).getNextStartedActivityForResult();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(perms);
        // The grant is recorded on the shadow app first, so permission checks agree with the
        // result. The result then carries two granted codes (0 is PERMISSION_GRANTED), which
        // assumes exactly two permissions were requested.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, perms, new int[]{0, 0});
    }

    private static void answer(FragmentActivity a, int result) {
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, req.getAction());
        // receiveResult delivers the chosen code to the activity's onActivityResult for that
        // request, in place of the user's answer in the system screen.
        shadowOf(a).receiveResult(req, result, null);
    }

    private static void dialog(String text, boolean sure) {
        assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting_result)).getText().toString());
        // With sure false, the ringtone test leaves the dialog open.
        if (sure) ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting_sure).performClick();
    }

    @Test
    public void homeListsCategoriesPagesAndOpensVideos() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment f = new HomeFragment();
        // Stopping the server before the fragment attaches makes its first load fail, which must
        // show ll_no_network. tv_try_again then reloads from the restarted server.
        server.stop();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, f).commitNow();
        View retry = f.requireView().findViewById(R.id.ll_no_network);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        server = StandInServer.start();
        f.requireView().findViewById(R.id.tv_try_again).performClick();
        RecyclerView subs = f.requireView().findViewById(R.id.rcv_sub), grid = f.requireView().findViewById(R.id.rcv_video);
        SmartRefreshLayout refresh = f.requireView().findViewById(R.id.refreshLayout);
        VideoListAdapter va = (VideoListAdapter) grid.getAdapter();
        waitFor(() -> va.getItemCount() == 10);
        VideoSubAdapter sa = (VideoSubAdapter) subs.getAdapter();
        assertEquals(2, sa.getItemCount());
        assertEquals("热门", sa.getData().get(0).getName());
        assertEquals("风景", sa.getData().get(1).getName());
        assertTrue(sa.getData().get(0).isSelected());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The steps run in order. Load more reaches 20 items, refresh resets the list to the first
        // 10, and load more brings it back to 20. A load more with the server down must end the
        // loading state and keep 20 items. The retry appends the last 5 of 25 items, after which a
        // further load more is refused.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> va.getItemCount() == 20);
        assertTrue(refresh.autoRefresh());
        waitFor(() -> va.getItemCount() == 10);
        refresh.autoLoadMore();
        waitFor(() -> va.getItemCount() == 20);
        server.stop();
        assertTrue(refresh.autoLoadMore());
        // Reads the field named loading on the refresh layout by reflection to wait for the failed
        // request to finish.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(refresh, "loading"));
        server = StandInServer.start();
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> va.getItemCount() == 25);
        assertEquals("v025", va.getData().get(24).getId());
        assertFalse(refresh.autoLoadMore());
        holder(grid, 21).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clicking the card at position 21 passes the adapter's own list object, not a copy,
        // together with the start position.
        assertSame(va.getData(), VideoListActivity.Companion.getVideoList());
        assertEquals(21, companion("startPosition"));
        holder(subs, 1).performClick();
        // Selecting the second category replaces the grid with its 4 videos, starting at v029.
        waitFor(() -> va.getItemCount() == 4);
        assertTrue(sa.getData().get(1).isSelected());
        assertEquals("v029", va.getData().get(0).getId());
        assertEquals(View.GONE, holder(grid, 0).findViewById(R.id.tv_video_set_mark).getVisibility());
        // Saving the first card's file path as CallPhoneVideo and posting setCallPhone must show
        // that card's set mark on the next bind, where it was hidden before.
        MmkvUtil.set("CallPhoneVideo", FilePathUtil.getFilePath(va.getData().get(0).getUrl()));
        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"));
        assertEquals(View.VISIBLE, holder(grid, 0).findViewById(R.id.tv_video_set_mark).getVisibility());
        server.stop();
        server = null;
        // For the last step, a ServerSocket bound to StandInServer.PORT takes connections into its
        // backlog but never answers, so the category click leaves its request hanging. Removing
        // the fragment during that wait must not throw on this thread. The handler collects
        // uncaught exceptions and is cleared in finally so it does not carry over.
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try (ServerSocket silent = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            holder(subs, 0).performClick();
            idle();
            a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void videoListPlaysPagesMutesAndTogglesThePanel() throws Exception {
        VideoListActivity a = open(1);
        RecyclerView rv = a.findViewById(R.id.rcv_video_list);
        // Each page fills the whole list height, so the list shows one video per screen.
        assertEquals(rv.getHeight(), rv.getChildAt(0).getHeight());
        // The player of the holder at the start position 1 must be the one Jzvd treats as current.
        assertSame(a.getCurrentHolder().getPlayer(), Jzvd.CURRENT_JZVD);
        assertEquals(1, rv.getChildAdapterPosition(a.getCurrentHolder().itemView));
        List<VideoListBean.DataDTO> list = VideoListActivity.Companion.getVideoList();
        // mScrollListeners is RecyclerView's private listener list. Each listener is sent
        // SCROLL_STATE_IDLE by hand after scrollToPosition, to run the code that reacts when
        // scrolling settles. The list is copied first in case a listener changes it while being
        // called.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (int pos : new int[]{7, 8}) {
            rv.scrollToPosition(pos);
            idle();
            for (RecyclerView.OnScrollListener l : new ArrayList<>((List<RecyclerView.OnScrollListener>) listeners.get(rv)))
                l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
            assertSame(((VideoListActivity.VideoViewHolder) rv.findViewHolderForAdapterPosition(pos)).getPlayer(), Jzvd.CURRENT_JZVD);
            // page stays 0 at position 7 and becomes 1 at position 8, the second-to-last item of
            // the 10-item first page. waitFor then sees the list grow to 20 items ending in v020.
            assertEquals(pos - 7, companion("page"));
        }
        waitFor(() -> list.size() == 20);
        assertEquals("v020", list.get(19).getId());
        float[] volume = {-1};
        // A JZMediaSystem that records setVolume captures the mute toggle without real playback: 0
        // means muted and 1 means sound restored.
        Jzvd.CURRENT_JZVD.mediaInterface = new JZMediaSystem(Jzvd.CURRENT_JZVD) {
            @Override public void setVolume(float l, float r) { volume[0] = l; }
        };
        ImageView voice = a.findViewById(R.id.qlclldx_iv_voice);
        voice.performClick();
        // Each tap must also swap the voice icon to a different drawable resource.
        assertEquals(0x7f0c004e, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(0f, volume[0], 0);
        voice.performClick();
        assertEquals(0x7f0c004d, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(1f, volume[0], 0);
        VideoListActivity.VideoViewHolder h = (VideoListActivity.VideoViewHolder) rv.findViewHolderForAdapterPosition(8);
        // The list is dragged from mid-height up to a quarter of its height, held, then released.
        // Only position 8 is expected back at top 0, so a drag this long does not change page, and
        // the list snaps back within a second of looper time.
        int y = rv.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y - 20, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y / 2, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, y / 2, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y / 2, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, h.itemView.getTop());
        assertEquals("预览", h.getShowText().getText().toString());
        // Tapping the preview text must show the set panel and store VideoClick true, and tapping
        // the background image must hide it and store false.
        h.getShowText().performClick();
        assertEquals(View.VISIBLE, h.getSetLayout().getVisibility());
        assertTrue(MmkvUtil.getBoolean("VideoClick"));
        h.getBgImage().performClick();
        assertEquals(View.GONE, h.getSetLayout().getVisibility());
        assertFalse(MmkvUtil.getBoolean("VideoClick"));
    }

    @Test
    public void setAsCallShowDownloadsAsksForTheDialerRoleAndSavesOnce() throws Exception {
        VideoListActivity a = open(1);
        VideoListActivity.VideoViewHolder h = a.getCurrentHolder();
        tapGranted(a, h.getSetLabel());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean locked = false;
        // Runs main looper tasks one at a time, for up to 10 s of real time, until the dialer
        // request appears. Along the way it records whether ll_back was ever disabled while the
        // download ran, and it must be enabled again afterwards.
        for (long end = System.currentTimeMillis() + 10_000; shadowOf(a).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end; Thread.sleep(1)) {
            if (!main.isIdle()) main.runOneTask();
            locked |= !a.findViewById(R.id.ll_back).isEnabled();
        }
        assertTrue(locked);
        assertTrue(a.findViewById(R.id.ll_back).isEnabled());
        // Cancelling the dialer request gives the failure dialog. Accept then asks again, and
        // RESULT_OK gives the success dialog.
        answer(a, RESULT_CANCELED);
        dialog(REFUSED, true);
        h.getAcceptButton().performClick();
        answer(a, RESULT_OK);
        dialog(OK, true);
        // Success puts the video at position 1 (v002) first in history, stores its local file path
        // under CallPhoneVideo and posts setCallPhone once. The card then reads 已设定 with its text
        // and image disabled.
        assertEquals("v002", ShowResultUtils.INSTANCE.getHistoryList().get(0).getId());
        String url = VideoListActivity.Companion.getVideoList().get(1).getUrl();
        assertEquals(FilePathUtil.getFilePath(url), MmkvUtil.getString("CallPhoneVideo"));
        assertEquals(List.of("setCallPhone"), posted);
        assertEquals("已设定", h.getShowText().getText().toString());
        assertFalse(h.getShowText().isEnabled() || h.getBgImage().isEnabled());
        // Once the app is the default dialer, the refuse button applies the show without a new
        // dialer request. History stays at one entry, while a second event is posted.
        shadowOf((TelecomManager) a.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(a.getPackageName());
        h.getRefuseButton().performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        dialog(OK, true);
        assertEquals(1, ShowResultUtils.INSTANCE.getHistoryList().size());
        assertEquals(2, posted.size());

        // Call has no public constructor, so a ringing call is built by reflection.
        // PhoneCallService must start PhoneCallActivity, whose VideoView path must hold bytes
        // identical to what the server serves for that URL.
        Call ringing = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "1"),
                from(InCallAdapter.class, null), from(int.class, Call.STATE_RINGING), from(String.class, app.getPackageName()), from(int.class, 35));
        Robolectric.buildService(PhoneCallService.class).create().get().onCallAdded(ringing);
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String path = shadowOf((VideoView) call.findViewById(R.id.videoView)).getVideoPath();
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(path)));
        }
    }

    @Test
    public void setAsRingtoneSetsTheVideoFile() throws Exception {
        VideoListActivity a = open(0);
        // The ringtone action downloads video 0. Its success dialog is checked but left open, and
        // ringtoneHolds is then given that video's URL.
        tapGranted(a, a.getCurrentHolder().getRingZzText());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        dialog(OK, false);
        ringtoneHolds(VideoListActivity.Companion.getVideoList().get(0).getUrl());
    }

    @Test
    public void localVideoListsOnly15To30SecondVideosAndSavesTheChosenOne() throws Exception {
        // The five durations sit around the window: 14 s and 31 s must be dropped and 15, 22 and
        // 30 s kept, so both bounds are inclusive. The later URI ending /2 and the deletes of ids
        // 2 to 4 rely on the rows being numbered 1 to 5 in insert order.
        for (int d : new int[]{14000, 15000, 22000, 30000, 31000}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Video.Media.DISPLAY_NAME, d + ".mp4");
            v.put(MediaStore.Video.Media.DURATION, d);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        }
        VideoListActivity a = open(0);
        tapGranted(a, a.getCurrentHolder().getVideoZzText());
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LocalVideoListActivity.class.getName(), pick.getComponent().getClassName());
        LocalVideoListActivity l = Robolectric.buildActivity(LocalVideoListActivity.class, pick).setup().get();
        List<Integer> durations = new ArrayList<>();
        for (VideoInfo v : l.videoList) durations.add(v.getDuration());
        assertEquals(List.of(15000, 22000, 30000), durations);
        RecyclerView rv = l.findViewById(R.id.rcv_local_video);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Position 2 is the 30 s video, and cancelling the dialer request there gives the failure
        // dialog. Position 0 is the 15 s row with id 2, which is saved as its content URI.
        holder(rv, 2).performClick();
        answer(l, RESULT_CANCELED);
        dialog(REFUSED, true);
        holder(rv, 0).performClick();
        answer(l, RESULT_OK);
        dialog(OK, true);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/2", MmkvUtil.getString("CallPhoneVideo"));
        assertEquals(List.of("setCallPhone"), posted);
        assertEquals(RESULT_OK, shadowOf(l).getResultCode());
        assertTrue(l.isFinishing());
        // Delivering the picker's RESULT_OK back to VideoListActivity must post a second
        // setCallPhone.
        shadowOf(a).receiveResult(pick, RESULT_OK, null);
        assertEquals(2, posted.size());
        // Deleting ids 2 to 4 removes every video inside the window, so a new list must show
        // ll_no_video.
        for (int id = 2; id <= 4; id++) app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
        LocalVideoListActivity none = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_video).getVisibility());
    }
}
