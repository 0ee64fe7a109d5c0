/*
 * Tests RingFragment inside MainActivity against the server from StandInServer: paging the ring
 * list, preview playback, search with history, setting a ringtone, and offline behaviour. open()
 * builds the activity, taps the tab that hosts the fragment and keeps the fragment and its root
 * view, which every helper queries, so it must run first in each test. data() reads a
 * RecyclerView's backing list through BaseRecAdapter, and row() forces measure and layout so a
 * view holder exists for a position. click() lets one second of looper time pass before clicking.
 */
package com.jy.cailing.ldx;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jy.cailing.ldx.adapter.BaseRecAdapter;
import com.jy.cailing.ldx.bean.ColumnListBean;
import com.jy.cailing.ldx.bean.ColumnSutBean;
import com.jy.cailing.ldx.dilog.PermissionWarningDialog;
import com.jy.cailing.ldx.ui.MainActivity;
import com.jy.cailing.ldx.ui.ring.RingFragment;
import com.jy.cailing.ldx.ui.ring.RingSetUtil;
import com.jy.cailing.ldx.util.SearchHiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RingFragmentTest extends AppTest {
    private MainActivity main;
    private RingFragment ring;
    private View v;

    /**
     * The fragment is looked up by type only after idle(), once the tab's transaction has run;
     * ring and v stay null if no RingFragment is found.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_three).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RingFragment) ring = (RingFragment) f;
        }
        v = ring.requireView();
    }

    /**
     * Unchecked cast: every list read this way must use a BaseRecAdapter. The items returned are
     * the adapter's own objects, so flags such as selection or playing, set later, show up in a
     * list the test already holds.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> data(int id) {
        return ((BaseRecAdapter<T, ?>) ((RecyclerView) v.findViewById(id)).getAdapter()).getData();
    }

    private List<String> titles(int id) {
        return this.<ColumnListBean.Data>data(id).stream().map(ColumnListBean.Data::getTitle).collect(Collectors.toList());
    }

    /**
     * scrollToPosition only requests a scroll; without measuring and laying out the decor view at
     * 1080x1920, no holder would be bound and findViewHolderForAdapterPosition would return null.
     */
    private View row(int id, int position) {
        View decor = main.getWindow().getDecorView();
        ((RecyclerView) v.findViewById(id)).scrollToPosition(position);
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return ((RecyclerView) v.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * One second of looper time runs first, so posted and delayed work of up to a second is done
     * before the click.
     */
    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.findViewById(id).performClick();
    }

    private int shown(int id) {
        return v.findViewById(id).getVisibility();
    }

    @Test
    public void tabListsSubColumnsAndPagesRings() {
        // First page: 20 rings and 3 sub columns, the first selected. Load-more adds a short page
        // of 5, for 25, after which a further load-more is refused. Refresh goes back to 20 and
        // allows loading again.
        open();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        List<ColumnSutBean.Data.Col> subs = data(R.id.rcv_sub_ring);
        assertEquals(3, subs.size());
        assertTrue(subs.get(0).isSelected());
        assertEquals("晴天的风", titles(R.id.rcv_video_ring).get(0));
        SmartRefreshLayout refresh = v.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> data(R.id.rcv_video_ring).size() == 25);
        assertEquals("午后阳光", titles(R.id.rcv_video_ring).get(20));
        assertFalse(refresh.autoLoadMore());
        assertTrue(refresh.autoRefresh());
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> data(R.id.rcv_video_ring).size() == 25);
        // Picking the second sub column reloads its 6 rings and moves the selection flag from the
        // first column to the second.
        row(R.id.rcv_sub_ring, 1).performClick();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 6);
        assertEquals("经典钢琴曲", titles(R.id.rcv_video_ring).get(0));
        assertTrue(subs.get(1).isSelected() && !subs.get(0).isSelected());
    }

    private static List<ColumnListBean.Data> playing(List<ColumnListBean.Data> rings) {
        return rings.stream().filter(ColumnListBean.Data::isPlaying).collect(Collectors.toList());
    }

    @Test
    public void tappingRingPlaysPausesAndClearsItsMark() {
        open();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        List<ColumnListBean.Data> rings = data(R.id.rcv_video_ring);
        // A 1000 ms clip: a tap plays and marks only that ring, a second tap pauses and clears the
        // mark, and after two seconds completion clears it too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rings.get(1).getAudiourl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(R.id.rcv_video_ring, 1).performClick();
        idle();
        assertTrue(ring.isPlaying());
        assertEquals(List.of(rings.get(1)), playing(rings));
        row(R.id.rcv_video_ring, 1).performClick();
        assertFalse(ring.isPlaying());
        assertTrue(playing(rings).isEmpty());
        row(R.id.rcv_video_ring, 1).performClick();
        idle();
        assertEquals(List.of(rings.get(1)), playing(rings));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(playing(rings).isEmpty());
        row(R.id.rcv_video_ring, 1).performClick();
        idle();
        assertTrue(ring.isPlaying());
        // Switching to another tab stops playback and clears every playing mark.
        main.findViewById(R.id.ll_one).performClick();
        idle();
        assertFalse(ring.isPlaying());
        assertTrue(playing(rings).isEmpty());
    }

    @Test
    public void chipSwitchDropsAPreviewStillLoading() {
        open();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        List<ColumnListBean.Data> rings = data(R.id.rcv_video_ring);
        // A 500 ms preparation delay keeps ring 19 loading while the sub column changes; three
        // seconds later nothing plays, so the pending preview was dropped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rings.get(19).getAudiourl()), new ShadowMediaPlayer.MediaInfo(1000, 500));
        row(R.id.rcv_video_ring, 19).performClick();
        row(R.id.rcv_sub_ring, 1).performClick();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ring.isPlaying());
    }

    @Test
    public void searchListsRingsAndKeepsHistoryNewestFirst() {
        // Two entries are saved before open() and listed newest first. Each search puts its
        // keyword at the front, a chip search included ("夜曲").
        SearchHiUtils history = new SearchHiUtils();
        history.insertHistory("追光者");
        history.insertHistory("晴天");
        open();
        LinearLayout chips = v.findViewById(R.id.fl_jishenyiqu);
        waitFor(() -> chips.getChildCount() == 6);
        click(R.id.rl_ring_ssk);
        assertEquals(View.VISIBLE, shown(R.id.ll_no_search_history));
        assertEquals(List.of("晴天", "追光者"), data(R.id.re_ring_ssls));
        EditText box = v.findViewById(R.id.ring_r);
        // An empty query only shows a toast; nothing is added to history.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        chips.getChildAt(1).findViewById(R.id.tv1).performClick();
        waitFor(() -> titles(R.id.re_ring_sslb).equals(List.of("夜曲微光")));
        box.setText("林小夏");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(R.id.re_ring_sslb).size() == 7);
        box.setText("无此铃");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(R.id.wss) == View.VISIBLE);
        assertEquals("未搜索到无此铃铃声", ((TextView) v.findViewById(R.id.wss)).getText().toString());
        assertEquals(List.of("无此铃", "林小夏", "夜曲", "晴天", "追光者"), data(R.id.re_ring_ssls));
        click(R.id.tv_cancel);
        assertEquals(View.VISIBLE, shown(R.id.yc1));
        assertEquals(View.GONE, shown(R.id.yc2));
        click(R.id.rl_ring_ssk);
        // Re-running the oldest entry (index 4) moves it to the front instead of adding a copy, so
        // the list stays at five.
        row(R.id.re_ring_ssls, 4).performClick();
        waitFor(() -> titles(R.id.re_ring_sslb).equals(List.of("追光者")));
        assertEquals(List.of("追光者", "无此铃", "林小夏", "夜曲", "晴天"), data(R.id.re_ring_ssls));
        click(R.id.tv_cancel);
        click(R.id.rl_ring_ssk);
        row(R.id.re_ring_ssls, 0).findViewById(R.id.iv_history_delete).performClick();
        assertEquals(List.of("无此铃", "林小夏", "夜曲", "晴天"), data(R.id.re_ring_ssls));
        // Clear-all hides the history section and empties stored history too, not just the list on
        // screen.
        v.findViewById(R.id.ll_ring_qkls).performClick();
        assertEquals(View.GONE, shown(R.id.ll_no_search_history));
        assertTrue(history.getHistoryList().isEmpty());
        box.setText("合唱");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results page like the ring list: 20, then 21 after load-more; a chip search
        // afterwards replaces them.
        waitFor(() -> data(R.id.re_ring_sslb).size() == 20);
        assertTrue(((SmartRefreshLayout) v.findViewById(R.id.refreshLayout2)).autoLoadMore());
        waitFor(() -> data(R.id.re_ring_sslb).size() == 21);
        chips.getChildAt(1).findViewById(R.id.tv1).performClick();
        waitFor(() -> titles(R.id.re_ring_sslb).equals(List.of("夜曲微光")));
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting_result)).getText().toString();
    }

    /**
     * Sets the app-op mode for writing system settings for this uid and package, which decides
     * whether the fragment must send the user to the settings screen.
     */
    private void canWrite(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void setButtonDownloadsThenSetsTheRingtone() throws Exception {
        canWrite(AppOpsManager.MODE_ERRORED);
        open();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        View set = row(R.id.rcv_video_ring, 0).findViewById(R.id.tv_column_set);
        set.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both storage permissions come back denied (-1), so a PermissionWarningDialog appears;
        // the activity started at that point is discarded.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        shadowOf(main).getNextStartedActivity();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionWarningDialog);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        set.performClick();
        // Tasks are run one at a time, sleeping when idle so the background download can post
        // progress. Visibility is sampled after every task to catch the short-lived progress bar,
        // stopping when an activity starts or after 10 seconds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean progress = false;
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
            progress |= shown(R.id.ll_download) == View.VISIBLE;
        }
        assertTrue(progress);
        assertEquals("100%", ((TextView) v.findViewById(R.id.tv_load_percent)).getText().toString());
        assertEquals(View.GONE, shown(R.id.ll_download));
        // Writing settings is still denied, so once the download is at 100% and hidden, the
        // fragment opens ACTION_MANAGE_WRITE_SETTINGS for this package.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.jy.cailing.ldx", settings.getDataString());
        // Request 105 with result 0 while denied shows the failure text; after allowing the op,
        // result -1 shows success.
        ring.onActivityResult(105, 0, null);
        assertEquals("设置失败，请授予权限后重试", dialogText());
        canWrite(AppOpsManager.MODE_ALLOWED);
        ring.onActivityResult(105, -1, null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("设置成功", dialogText());
        Uri set1 = ringtoneHolds(this.<ColumnListBean.Data>data(R.id.rcv_video_ring).get(0).getAudiourl());
        // A second set click on the same ring shows a new success dialog at once, and the default
        // ringtone Uri stays the one set before.
        set.performClick();
        assertNotSame(done, ShadowDialog.getLatestDialog());
        assertEquals("设置成功", dialogText());
        assertEquals(set1, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        RingSetUtil.INSTANCE.setDefaultRing(main, "http://127.0.0.1:18080/content/media/ring09.wav", "t", "s", null);
        assertEquals("设置铃声失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingMidRequestReleasesThePlayerAndDropsTheRequests() throws Exception {
        open();
        // The private player field is read by reflection. The fragment is removed while its first
        // requests are in flight, and uncaught exceptions on this thread are collected for about a
        // second. None are expected, and the player must be released (state END).
        MediaPlayer player = ReflectionHelpers.getField(ring, "mMideaPlayer");
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            main.getSupportFragmentManager().beginTransaction().remove(ring).commitNow();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                idle();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), crashes);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Makes the active network a Wi-Fi network in the given state.
     */
    private void network(boolean on) {
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void offlineShowsNoNetworkAndFailedLoadsEndTheirSpinnerAndKeepThePage() throws Exception {
        network(false);
        open();
        // Opening offline shows the no-network layout in place of the content; retrying while
        // still offline only shows a toast.
        assertEquals(View.VISIBLE, shown(R.id.ll_no_network));
        assertEquals(View.GONE, shown(R.id.yc1));
        click(R.id.tv_try_again);
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast());
        network(true);
        click(R.id.tv_try_again);
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        assertEquals(View.GONE, shown(R.id.ll_no_network));
        assertEquals(View.VISIBLE, shown(R.id.yc1));
        // Stopping the server mid-page must end the load-more spinner while keeping the page and
        // not showing the no-network layout; after a restart, the next load-more brings the second
        // page.
        server.stop();
        server = null;
        SmartRefreshLayout refresh = v.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !(boolean) ReflectionHelpers.getField(refresh, "loading"));
        assertEquals(View.VISIBLE, shown(R.id.yc1));
        assertEquals(View.GONE, shown(R.id.ll_no_network));
        server = StandInServer.start();
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> data(R.id.rcv_video_ring).size() == 25);
        assertEquals("午后阳光", titles(R.id.rcv_video_ring).get(20));
        row(R.id.rcv_sub_ring, 1).performClick();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 6);
        network(false);
        // A refresh while offline switches to the no-network layout, even with a sub column
        // selected.
        assertTrue(refresh.autoRefresh());
        assertEquals(View.VISIBLE, shown(R.id.ll_no_network));
        network(true);
        click(R.id.tv_try_again);
        waitFor(() -> data(R.id.rcv_video_ring).size() == 20);
        row(R.id.rcv_sub_ring, 1).performClick();
        waitFor(() -> data(R.id.rcv_video_ring).size() == 6);
        server.stop();
        server = null;
        // This socket takes the server's port but never answers, so the refresh hangs; after 10.5
        // seconds of real time the no-network layout must appear, so the request has to give up
        // within about that time.
        try (ServerSocket silent = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            assertTrue(refresh.autoRefresh());
            idle();
            Thread.sleep(10_500);
            waitFor(() -> shown(R.id.ll_no_network) == View.VISIBLE);
        }
    }
}
