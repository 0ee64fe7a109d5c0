/*
 * Lists device videos between 15 and 30 seconds long from MediaStore in a two-column grid and lets
 * the user pick one for calls. A tap stores the clip's content URI and then asks for the default
 * dialer role. If the app already holds it, or the system prompt returns RESULT_OK, a confirm
 * dialog saves the URI under "CallPhoneVideo", posts a "setCallPhone" EventBus message and
 * finishes with RESULT_OK. Any other prompt result shows a notice dialog instead. Every view
 * lookup goes through one map cache.
 */
package com.jy.cailing.ldx.phonecall;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jljz.ok.utils.LogUtils;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.adapter.VideoLocalListAdapter;
import com.jy.cailing.ldx.bean.MessageWrap;
import com.jy.cailing.ldx.bean.VideoInfo;
import com.jy.cailing.ldx.dilog.SetTingShowDialog;
import com.jy.cailing.ldx.ui.base.BaseActivity;
import com.jy.cailing.ldx.util.MmkvUtil;
import com.jy.cailing.ldx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import vendor.media.core.kit.util.DialerUtils;

public final class LocalVideoListActivity extends BaseActivity {
  /**
   * Passed to startActivityForResult so onActivityResult can tell the dialer-role prompt's result
   * apart from others.
   */
  public final int defaultDialerRequestCode = 102;

  public VideoLocalListAdapter adapter;

  public Map<Integer, View> cachedViews = new LinkedHashMap<>();

  /**
   * The adapter receives this same list, so a clicked position indexes straight into it.
   */
  public final List<VideoInfo> videoList = new ArrayList<>();

  public final String[] projection = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DURATION};

  public final String selection = "duration between ? and ?";

  /**
   * Bound to the two placeholders in order, as 15000 and 30000 ms. BETWEEN includes both ends, so
   * a clip of exactly 30000 ms is listed.
   */
  public final String[] selectionArgs = new String[]{String.valueOf(TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS)), String.valueOf(TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS))};

  /**
   * Null until the first tap; it is set before requestDefaultDialer runs and read when the confirm
   * button is pressed.
   */
  public String selectedVideoUri;

  @Override
  public int setLayoutId() {
    return R.layout.activity_local_video_list;
  }

  @Override
  public void initData() {
    loadLocalVideos();
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    StatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout) _$_findCachedViewById(R.id.rl_local_history_top));
    StatusBarUtil.INSTANCE.darkMode(this, true);
    ((ImageView) _$_findCachedViewById(R.id.iv_back)).setOnClickListener(v -> {
      finish();
    });
    ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.d("set default callback " + resultCode);
    if (requestCode == defaultDialerRequestCode) {
      // A cancel or any other result shows the notice dialog instead.
      if (resultCode == RESULT_OK) {
        showConfirmDialog();
      } else {
        showNoticeDialog();
      }
    }
  }

  /**
   * 请求设为默认拨号应用
   */
  public final void requestDefaultDialer() {
    // The change-default-dialer intent exists only from API 23 (M), so older devices get a toast
    // and nothing else.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // When the role is already held, the system prompt is skipped and the confirm dialog opens
      // directly.
      if (DialerUtils.isDefaultDialer(this)) {
        showConfirmDialog();
      } else {
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
        // Without a handler, startActivityForResult would throw ActivityNotFoundException, so a
        // toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
          startActivityForResult(intent, defaultDialerRequestCode);
        } else {
          Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show();
        }
      }
    } else {
      Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show();
    }
  }

  public final void showConfirmDialog() {
    // The second argument selects the dialog variant: 0 here and 1 for the notice dialog.
    SetTingShowDialog setTingShowDialog = new SetTingShowDialog(this, 0);
    setTingShowDialog.setSureListener(new SetTingShowDialog.Linstener() {
      @Override
      public void onClick() {
        // Stores the URI's string form, such as .../video/media/42 for id 42.
        MmkvUtil.set("CallPhoneVideo", selectedVideoUri);
        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"));
        setResult(RESULT_OK);
        finish();
      }
    });
    setTingShowDialog.show();
  }

  public final void showNoticeDialog() {
    SetTingShowDialog setTingShowDialog = new SetTingShowDialog(this, 1);
    // The button adds no action here beyond whatever the dialog itself does.
    setTingShowDialog.setSureListener(new SetTingShowDialog.Linstener() {
      @Override
      public void onClick() {

      }
    });
    setTingShowDialog.show();

  }

  public final void loadLocalVideos() {
    // A null sort order leaves row order to the provider.
    Cursor cursor =
        getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null);

    // A null cursor leaves both the grid and the empty placeholder untouched.
    if (cursor != null) {
      // Try-with-resources closes the cursor even if reading a column throws.
      try (Cursor it = cursor) {
        // Throws IllegalArgumentException if the column is absent from the projection.
        int idColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int durationColumn =
            it.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

        while (it.moveToNext()) {
          VideoInfo videoInfo = new VideoInfo();
          long id = it.getLong(idColumn);
          videoInfo.setId(id);
          videoInfo.setDuration(it.getInt(durationColumn));
          // Each row's id is appended to the collection URI to give that single video's content
          // URI.
          Uri contentUri = ContentUris.withAppendedId(
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              id
          );
          videoInfo.setContentUri(contentUri);
          LogUtils.e("local video " + videoInfo);
          videoList.add(videoInfo);
        }
        // With no matching rows, the grid is hidden and the empty-state layout is shown.
        if (videoList.size() <= 0) {
          ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setVisibility(View.GONE);
          ((LinearLayout) _$_findCachedViewById(R.id.ll_no_video)).setVisibility(View.VISIBLE);
        } else {
          ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setVisibility(View.VISIBLE);
          ((LinearLayout) _$_findCachedViewById(R.id.ll_no_video)).setVisibility(View.GONE);
          // The first load creates and attaches the adapter with videoList. Later loads only call
          // notifyDataSetChanged, because the adapter already holds the same list.
          if (adapter == null) {
            adapter = new VideoLocalListAdapter();
            ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setAdapter(adapter);
            if (adapter != null) {
              adapter.setNewInstance(videoList);
            }
            adapter.setOnItemClickListener((adapter, view, position) -> {
              // The position maps to videoList because the adapter was given that list.
              selectedVideoUri = String.valueOf(videoList.get(position).getContentUri());
              requestDefaultDialer();
            });
          } else if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          // Shown on every load that finds at least one video.
          Toast.makeText(LocalVideoListActivity.this, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void _$_clearFindViewByIdCache() {
    cachedViews.clear();
  }

  // Looks the view up once and keeps it in the cache for later calls.
  @Override
  public View _$_findCachedViewById(int id) {
    Map<Integer, View> cachedViews = this.cachedViews;
    View view = cachedViews.get(id);
    if (view == null) {
      view = findViewById(id);
      // Only found views are cached, so an id with no view is searched again on each call.
      if (view != null) {
        cachedViews.put(id, view);
      }
    }
    return view;
  }
}
