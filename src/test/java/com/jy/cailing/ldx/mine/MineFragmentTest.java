/*
 * Opens MainActivity, switches to the fourth tab (ll_four) and checks what each row of the mine
 * screen launches. Plain rows open their activities. Agreement rows open WebActivity with a URL
 * read from MmkvUtil and a fixed title, and the local-video row is gated on the two storage
 * permissions. tap() clicks, idles and pops the next started intent, so each assertion consumes
 * exactly one launch.
 */
package com.jy.cailing.ldx.mine;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.jy.cailing.ldx.AppTest;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.dilog.PermissionWarningDialog;
import com.jy.cailing.ldx.phonecall.LocalVideoListActivity;
import com.jy.cailing.ldx.ui.MainActivity;
import com.jy.cailing.ldx.ui.mine.DyAboutUsActivity;
import com.jy.cailing.ldx.ui.mine.DyCallHistoryActivity;
import com.jy.cailing.ldx.ui.mine.DyContactActivity;
import com.jy.cailing.ldx.ui.mine.DyFeedbackActivity;
import com.jy.cailing.ldx.ui.mine.DyMineActivity;
import com.jy.cailing.ldx.ui.web.WebActivity;
import com.jy.cailing.ldx.util.MmkvUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {
    private MainActivity main;

    private void openMineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_four).performClick();
        idle();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so a
        // later tap never sees an earlier launch.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(Class<?> cls, int id) {
        assertEquals(cls.getName(), tap(id).getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() {
        openMineTab();
        assertOpens(DyCallHistoryActivity.class, R.id.rl_call_show);
        assertOpens(DyMineActivity.class, R.id.rl_setting);
        assertOpens(DyFeedbackActivity.class, R.id.rl_yjfk);
        assertOpens(DyAboutUsActivity.class, R.id.rl_gywm);
        assertOpens(DyContactActivity.class, R.id.rl_lxkf_mine);
        int[] rows = {R.id.rl_ys, R.id.rl_xy, R.id.rl_sdk, R.id.rl_detailed};
        String[] keys = {"privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement"};
        String[] titles = {"隐私协议", "用户协议", "第三方SDK列表", "收集个人信息明示清单"};
        for (int i = 0; i < rows.length; i++) {
            // Each URL is stored after the tab is already open, so the row must read MmkvUtil at
            // click time, not when the fragment was created.
            String url = "http://127.0.0.1:18080/config/pages/" + keys[i] + ".html";
            MmkvUtil.set(keys[i], url);
            Intent web = tap(rows[i]);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("url"));
            assertEquals(titles[i], web.getStringExtra("title"));
        }
    }

    @Test
    public void setLocalVideoNeedsStoragePermission() {
        openMineTab();
        // With both storage permissions granted, the row opens LocalVideoListActivity directly,
        // without a request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertOpens(LocalVideoListActivity.class, R.id.rl_set_local);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once the permissions are denied, the tap asks for them, and Robolectric records that
        // request as an ACTION_REQUEST_PERMISSIONS intent. The recorded request code and
        // permissions are then fed back with both denied, which must show PermissionWarningDialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(R.id.rl_set_local).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionWarningDialog);
    }
}
