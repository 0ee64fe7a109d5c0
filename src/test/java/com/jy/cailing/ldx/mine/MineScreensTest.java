/*
 * Exercises the secondary screens of the mine tab, each built directly through Robolectric. These
 * are the feedback screen's type buttons, validation and contact dialog, the contact screen's copy
 * and back buttons, and the about screen's name and version. Call history is covered too: it lists
 * videos recorded by ShowResultUtils.insertHistory and hands them to VideoListActivity.
 * toastAfterClick and clip read the latest toast and the primary clipboard text after an action.
 */
package com.jy.cailing.ldx.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jy.cailing.ldx.AppTest;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.bean.VideoListBean;
import com.jy.cailing.ldx.phonecall.VideoListActivity;
import com.jy.cailing.ldx.ui.mine.DyAboutUsActivity;
import com.jy.cailing.ldx.ui.mine.DyCallHistoryActivity;
import com.jy.cailing.ldx.ui.mine.DyContactActivity;
import com.jy.cailing.ldx.ui.mine.DyFeedbackActivity;
import com.jy.cailing.ldx.util.ShowResultUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineScreensTest extends AppTest {

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static String toastAfterClick(View view) {
        view.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String clip() {
        // getPrimaryClip is null until something has been copied, so call this only after a copy
        // action.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void feedbackTypesAndValidation() {
        DyFeedbackActivity a = open(DyFeedbackActivity.class);
        int[] buttons = {R.id.rb_ts, R.id.rb_gz, R.id.rb_qt, R.id.rb_jy};
        // The type codes follow the button order: rb_ts 2, rb_gz 3, rb_qt 99, rb_jy 1. The inner
        // loop checks that the chosen button turns white (0xFFFFFFFF) while the other three stay
        // 0xFF333333.
        int[] types = {2, 3, 99, 1};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(types[i], a.getFeedbackType());
            for (int b : buttons) {
                assertEquals(b == buttons[i] ? 0xFFFFFFFF : 0xFF333333, ((TextView) a.findViewById(b)).getCurrentTextColor());
            }
        }
        EditText phone = a.findViewById(R.id.et_phone);
        EditText idea = a.findViewById(R.id.et_idea);
        View commit = a.findViewById(R.id.tv_commit);
        // Ten digits fail the phone check first. The next case has a valid 11-digit number but
        // whitespace-only feedback, which must count as empty.
        phone.setText("1381234567");
        idea.setText("好用");
        assertEquals("请输入正确的手机号码", toastAfterClick(commit));
        phone.setText("13812345678");
        idea.setText("  ");
        assertEquals("反馈内容或者联系人不能为空", toastAfterClick(commit));
        idea.setText("好用");
        assertEquals("反馈成功", toastAfterClick(commit));
        // 200 copies of one character reach the length limit. The warning follows setText alone,
        // so only idle() runs before reading the toast.
        idea.setText(new String(new char[200]).replace('\0', '字'));
        idle();
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_lxkf).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        // The dialog's copy button must place the same number on the clipboard as the contact
        // screen does.
        assertEquals("复制成功", toastAfterClick(contact.findViewById(R.id.tv_wx_copy)));
        assertEquals("1234567890", clip());
    }

    @Test
    public void contactCopiesTheNumberAndGoesBack() {
        DyContactActivity a = open(DyContactActivity.class);
        assertEquals("复制成功", toastAfterClick(a.findViewById(R.id.qqfz)));
        assertEquals("1234567890", clip());
        a.findViewById(R.id.iv_back).performClick();
        // isFinishing turns true as soon as finish() runs, so no idle is needed after the back
        // click.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        DyAboutUsActivity a = open(DyAboutUsActivity.class);
        assertEquals("来电秀", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("V 1.0.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void callHistoryListsTheSetVideosAndOpensOne() {
        // With no stored history the empty view shows. A new screen is built after the two
        // inserts, so the list is read with both entries present.
        assertEquals(View.VISIBLE, open(DyCallHistoryActivity.class).findViewById(R.id.ll_no_history).getVisibility());
        for (String id : new String[]{"v001", "v002"}) {
            VideoListBean.DataDTO video = new VideoListBean.DataDTO();
            video.setId(id);
            video.setUrl("http://127.0.0.1:18080/content/media/" + id + ".mp4");
            ShowResultUtils.INSTANCE.insertHistory(video);
        }
        DyCallHistoryActivity a = open(DyCallHistoryActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_history).getVisibility());
        RecyclerView list = a.findViewById(R.id.rcv_history);
        // Measuring and laying out the list at a fixed 1080x1920 binds its rows, so
        // findViewHolderForAdapterPosition can return the holder for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        // Clicking a row hands the whole history list to VideoListActivity's companion, with the
        // insertion order v001, v002 kept.
        List<VideoListBean.DataDTO> shown = VideoListActivity.Companion.getVideoList();
        assertEquals("v002", shown.get(1).getId());
        assertEquals(2, shown.size());
    }
}
