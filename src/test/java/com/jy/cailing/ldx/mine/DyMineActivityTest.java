/*
 * Drives the rows of DyMineActivity's settings screen: cache size shown and cleared through
 * DeleteCacheDialog, the push switch backed by PushSettings, and the update check answered by
 * FxVersionDialog or a toast. It also covers the two-step account deletion, which finishes every
 * open activity after three seconds. The click helpers run idle() after each click so that posted
 * work settles before the next assertion. later() advances the main looper by simulated time for
 * steps that wait on a delay.
 */
package com.jy.cailing.ldx.mine;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jy.cailing.ldx.AppTest;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.dilog.DeleteCacheDialog;
import com.jy.cailing.ldx.dilog.DeleteDialog;
import com.jy.cailing.ldx.dilog.FxVersionDialog;
import com.jy.cailing.ldx.ui.mine.DyAboutUsActivity;
import com.jy.cailing.ldx.ui.mine.DyMineActivity;
import com.jy.cailing.ldx.util.AppSizeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.prefs.PushSettings;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DyMineActivityTest extends AppTest {
    private DyMineActivity mine;

    private void open() {
        mine = Robolectric.buildActivity(DyMineActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mine.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void clearCacheAndPushSwitch() throws Exception {
        PushSettings.getInstance().setPersonPush(true);
        File cached = new File(app.getCacheDir(), "a.tmp");
        // 1536 bytes in the cache dir is what the row formats as "1.50KB" (1536 / 1024 = 1.5).
        Files.write(cached.toPath(), new byte[1536]);
        open();
        assertEquals("1.50KB", text(R.id.iv_sz_qchc));
        assertEquals("V 1.0.0", text(R.id.iv_update_right));
        click(R.id.rl_sz_qchc);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DeleteCacheDialog);
        click(ask, R.id.tv_cache_sure);
        assertFalse(cached.exists());
        assertEquals("0.00B", text(R.id.iv_sz_qchc));
        later(500);
        click(R.id.rl_sz_qchc);
        assertEquals("您的应用已经很干净了！", ShadowToast.getTextOfLatestToast());
        CheckBox push = mine.findViewById(R.id.cb_switch);
        assertTrue(push.isChecked());
        // The click unchecks the box, and the listener writes false to PushSettings at once, so no
        // idle is needed before the assertion.
        push.performClick();
        assertFalse(PushSettings.getInstance().getPersonPush());
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() throws Exception {
        open();
        click(R.id.rl_update);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FxVersionDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.0.1", text(offer, R.id.tv_version_name));
        // For the second check the server restarts on a copy of its data.json with "1.0.1"
        // rewritten to "1.0.0". That equals the installed V 1.0.0, so the check must answer with a
        // toast instead of an offer.
        server.stop();
        String json;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"1.0.1\"", "\"1.0.0\"");
        }
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data);
        later(500);
        click(R.id.rl_update);
        waitFor(() -> "您已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // assertSame shows that no second FxVersionDialog was created when the versions match.
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unregisterClosesEveryActivityAfterThreeSeconds() {
        // The about screen is opened first, so the test can show that unregistering finishes
        // activities other than the one that triggered it.
        DyAboutUsActivity about = Robolectric.buildActivity(DyAboutUsActivity.class).setup().get();
        open();
        click(R.id.rl_delete);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof DeleteDialog);
        assertEquals("注销账号", text(first, R.id.tv_delete_title));
        click(first, R.id.tv_delete_sure);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("再次确认", text(second, R.id.tv_delete_title));
        click(second, R.id.tv_delete_sure);
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast());
        // At 2900 ms the settings screen is still alive, and 100 ms more reach the 3 s mark, which
        // pins the delay between the two bounds.
        later(2900);
        assertFalse(mine.isFinishing());
        later(100);
        assertTrue(mine.isFinishing() && about.isFinishing());
    }

    @Test
    public void versionComparisonAndCacheSizeFormat() throws Exception {
        AppSizeUtils.Companion sizes = AppSizeUtils.Companion;
        // These cases pin a numeric part-by-part comparison, where 1.0.9 is older than 1.0.10. A
        // missing trailing part behaves like 0: 1.2 equals 1.2.0 but is older than 1.2.1.
        assertTrue(sizes.isUpdata("1.0.0", "1.0.1"));
        assertTrue(sizes.isUpdata("1.0.9", "1.0.10"));
        assertFalse(sizes.isUpdata("1.0.10", "1.0.9"));
        assertFalse(sizes.isUpdata("1.0.0", "1.0.0"));
        assertFalse(sizes.isUpdata("1.2", "1.2.0"));
        assertTrue(sizes.isUpdata("1.2", "1.2.1"));
        Files.write(new File(app.getCacheDir(), "a").toPath(), new byte[1000]);
        // getCacheSize adds the internal and external cache dirs. 1000 bytes stay below 1024 and
        // print as "1000.00B", and 24 more make 1024 bytes, which print as "1.00KB".
        assertEquals("1000.00B", sizes.getCacheSize(app));
        Files.write(new File(app.getExternalCacheDir(), "b").toPath(), new byte[24]);
        assertEquals("1.00KB", sizes.getCacheSize(app));
    }
}
