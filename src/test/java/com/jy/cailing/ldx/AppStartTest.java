package com.jy.cailing.ldx;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jy.cailing.ldx.appdy.SkyCallback;
import com.jy.cailing.ldx.service.JGService;
import com.jy.cailing.ldx.ui.MainActivity;
import com.jy.cailing.ldx.ui.ManageSpaceActivity;
import com.jy.cailing.ldx.ui.ring.RingFragment;
import com.jy.cailing.ldx.ui.web.WebActivity;
import com.jy.cailing.ldx.ui.web.WebFragment;
import com.jy.cailing.ldx.ui.web.WebHelper;
import com.jy.cailing.ldx.util.MmkvUtil;
import com.jy.cailing.ldx.util.XIActivityUtil;
import com.jy.cailing.ldx.vm.FeedbackViewModel;
import com.jy.cailing.ldx.vm.MainViewModel;
import com.jy.cailing.ldx.vm.SplashViewModel;
import com.talrevo.base.yuts.YMmkvUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prefs.AgreementStatus;
import app.repository.MainRepository;
import app.repository.RemoteRepository;
import app.repository.UserRepository;
import app.repository.local.LocalDataSource;
import kotlin.jvm.internal.Reflection;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    @Test
    public void applicationStartsTheProgram() {
        // The Application stores itself as the global context that DownloadUtils and others read
        // through MyDyApplication.
        assertSame(app, com.jy.cailing.ldx.appdy.MyDyApplication.Companion.getCONTEXT());
        assertEquals("official", MmkvUtil.getString("dst_chl"));
        // Notification id 1 must already be posted, with the expected running text, once the
        // application is created.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("来电秀正在运行", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(YMmkvUtils.getBoolean("is_desktop_finsh_countdown"));
        Activity a = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // popAllActivity must finish every tracked activity, so an activity that was merely set up
        // ends up finishing.
        XIActivityUtil.Companion.getINSTANCE().popAllActivity();
        assertTrue(a.isFinishing());
    }

    @Test
    public void modulesResolveViewModelsAndSingletonRepositories() {
        Koin k = GlobalContext.get().getKoin();
        for (Class<?> c : new Class<?>[]{SplashViewModel.class, MainViewModel.class, FeedbackViewModel.class}) {
            // View models are factories, so two lookups give two instances; the repositories and
            // the data source are singletons.
            assertNotSame(get(k, c), get(k, c));
        }
        for (Class<?> c : new Class<?>[]{MainRepository.class, RemoteRepository.class, UserRepository.class, LocalDataSource.class}) {
            assertSame(get(k, c), get(k, c));
        }
    }

    private static Object get(Koin k, Class<?> c) {
        // Koin's get takes a KClass, so the Java class is converted through Kotlin's Reflection
        // helper; the null qualifier and null parameters select the default definition.
        return k.get(Reflection.getOrCreateKotlinClass(c), null, null);
    }

    private Activity launch() throws Exception {
        // Starts whatever activity the manifest marks as launcher, with that same intent, so the
        // test follows the real entry point.
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    private void assertMainStartedAfterDelay(Activity splash) {
        // Nothing may start within 4.9 s and MainActivity must have started by 5.1 s, which pins
        // the splash delay between those two times.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksForTheAgreementThenOpensMain() throws Exception {
        Activity s = launch();
        // The agreement URLs arrive from the server asynchronously; the test waits on one key,
        // then checks all four.
        waitFor(() -> MmkvUtil.getString("detailed_list_agreement") != null);
        String[] keys = {"privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement"};
        String[] pages = {"privacy", "user", "sdk", "personal"};
        for (int i = 0; i < 4; i++) {
            assertEquals("http://127.0.0.1:18080/config/pages/" + pages[i] + ".html", MmkvUtil.getString(keys[i]));
        }
        // Disagreeing finishes the splash, never opens MainActivity even past the delay, and
        // leaves the agreement unaccepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_disagree).performClick();
        assertTrue(s.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AgreementStatus.instance.getAgreementStatus());

        // Without acceptance, the dialog appears again on the next launch.
        s = launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Back is consumed while the dialog shows, so it cannot be used to skip it.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        d.findViewById(R.id.tv_agreement_agree).performClick();
        assertTrue(AgreementStatus.instance.getAgreementStatus());
        // Accepting eventually records the registration time before the timed switch to
        // MainActivity is checked.
        waitFor(() -> YMmkvUtils.getLong("bt_rigst_pop_first_time") > 0);
        assertMainStartedAfterDelay(s);

        // With the server gone and the agreement stored, no new dialog is shown and MainActivity
        // still opens on time.
        server.stop();
        server = null;
        s = launch();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertMainStartedAfterDelay(s);
    }

    @Test
    public void mainScreenSwitchesTabsAndExitsOnSecondBack() {
        Resources r = app.getResources();
        // The raw ids used below for colors and drawables are first checked against these entry
        // names, so the later id assertions mean the named on and off states.
        int[] ids = {0x7f0b0021, 0x7f0b0022, 0x7f050032, 0x7f050037, 0x7f0c000b, 0x7f0c000c, 0x7f0c001c, 0x7f0c001d, 0x7f0c0012, 0x7f0c0015, 0x7f0c0023};
        String names = "activity_main activity_manage_space tab_text_off tab_text_on tab_one_off tab_one_on tab_three_off tab_three_on tab_four_off tab_four_on tab_two_off";
        StringBuilder found = new StringBuilder();
        for (int id : ids) found.append(found.length() > 0 ? " " : "").append(r.getResourceEntryName(id));
        assertEquals(names, found.toString());

        Intent push = new Intent(app, MainActivity.class)
                .setData(Uri.parse("{\"msg_id\":\"m1\",\"rom_type\":130,\"n_extras\":\"{\\\"haotudata\\\":\\\"h\\\"}\"}"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity a = c.get();
        assertEquals("h", a.getIntent().getStringExtra("haotudata"));
        assertEquals("reportNotificationOpened m1 -126", ShadowLog.getLogsForTag("JPushInterface").get(0).msg);
        // A later push with JMessageExtra has its url copied into that intent's "intent" extra; a
        // malformed payload must be ignored without crashing.
        Intent opened = new Intent().putExtra("JMessageExtra", "{\"n_extras\":\"{\\\"url\\\":\\\"x\\\"}\"}");
        c.newIntent(opened);
        c.newIntent(new Intent().putExtra("JMessageExtra", "{broken"));
        assertEquals("x", opened.getStringExtra("intent"));

        TextView tvOne = a.findViewById(R.id.tv_one);
        ImageView ivOne = a.findViewById(R.id.iv_one);
        // Tab one starts selected, with its on color and on drawable; tab two is hidden and the
        // web tab loads home_web_url.
        assertEquals(r.getColor(0x7f050037), tvOne.getCurrentTextColor());
        assertEquals(0x7f0c000c, shadowOf(ivOne.getDrawable()).getCreatedFromResId());
        assertEquals(ViewGroup.GONE, a.findViewById(R.id.ll_two).getVisibility());
        Fragment web = tab(a, WebFragment.class);
        assertEquals(r.getString(R.string.home_web_url), shadowOf((WebView) web.requireView().findViewById(R.id.web_view)).getLastLoadedUrl());

        // Three clicks in all, two on tab three and one on tab one, must produce exactly two
        // MobclickAgent log entries.
        a.findViewById(R.id.ll_three).performClick();
        a.findViewById(R.id.ll_three).performClick();
        idle();
        Fragment ring = tab(a, RingFragment.class);
        assertTrue(web.isHidden());
        assertFalse(ring.isHidden());
        assertEquals(r.getColor(0x7f050032), tvOne.getCurrentTextColor());
        assertEquals(0x7f0c000b, shadowOf(ivOne.getDrawable()).getCreatedFromResId());
        assertEquals(r.getColor(0x7f050037), ((TextView) a.findViewById(R.id.tv_three)).getCurrentTextColor());
        assertEquals(0x7f0c001d, shadowOf(((ImageView) a.findViewById(R.id.iv_three)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.ll_one).performClick();
        idle();
        assertFalse(web.isHidden());
        assertTrue(ring.isHidden());
        assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
        a.findViewById(R.id.ll_three).performClick();
        idle();
        // After recreation with tab three selected, tab one shows again and the restored
        // WebFragment is reused rather than added twice.
        a = c.recreate().get();
        int webs = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof WebFragment) webs++;
        assertEquals(1, webs);
        web = tab(a, WebFragment.class);
        ring = tab(a, RingFragment.class);
        assertFalse(web.isHidden());
        assertTrue(ring.isHidden());
        a.findViewById(R.id.ll_three).performClick();
        idle();
        assertTrue(web.isHidden());
        assertFalse(ring.isHidden());

        // The first back press only shows the exit hint toast; a second press finishes the
        // activity.
        a.onBackPressed();
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Returns the first attached fragment of the class, shown or hidden, and fails the test if
     * there is none.
     */
    private static Fragment tab(MainActivity a, Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f;
        throw new AssertionError(c + " not shown");
    }

    @Test
    public void webHelperOpensTheStoredPage() {
        // With no URL stored under the key, a failure toast appears and no activity starts.
        WebHelper.INSTANCE.showWeb1(app, "user_agreement", "用户协议");
        assertEquals("链接获取失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        String url = "http://127.0.0.1:18080/config/pages/user.html";
        MmkvUtil.set("user_agreement", url);
        WebHelper.INSTANCE.showWeb1(app, "user_agreement", "用户协议");
        // The activity is built from the intent that showWeb1 actually started, so its title and
        // loaded URL prove what that intent carried.
        Activity w = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) w.findViewById(R.id.web_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void manageSpaceActivityOpensWithItsLayout() {
        // The manifest must name this activity as the app's manage-space screen.
        assertEquals(ManageSpaceActivity.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
        Activity m = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // The content root's first child is expected to be a TextView whose text contains the
        // expected label.
        TextView t = (TextView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(t.getText().toString().contains("清除缓存"));
    }

    @Test
    public void skyCallbackKeepsTheFirstRegistrationAndPushServiceStarts() throws Exception {
        SkyCallback cb = new SkyCallback();
        cb.successful(new JSONObject());
        long first = YMmkvUtils.getLong("bt_rigst_pop_first_time");
        assertTrue(first > 0);
        // A second of idle time moves the clock on, so an overwritten timestamp would differ from
        // the first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        cb.successful(new JSONObject());
        assertEquals(first, YMmkvUtils.getLong("bt_rigst_pop_first_time"));
        cb.error("x");
        // error shows a toast made of a fixed prefix followed by the message.
        assertEquals("启动失败x", ShadowToast.getTextOfLatestToast());
        // getServiceInfo throws NameNotFoundException unless JGService is declared in the
        // manifest.
        app.getPackageManager().getServiceInfo(new ComponentName(app, JGService.class), 0);
        assertNotNull(Robolectric.buildService(JGService.class).create().get());
    }
}
