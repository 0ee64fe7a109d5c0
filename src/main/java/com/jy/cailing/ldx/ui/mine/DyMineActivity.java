/*
 * Runs the settings screen: each clickable row is wired through RxUtils.doubleClick to an action
 * (back, update check, cache clearing, two-step account unregistration), and a checkbox mirrors
 * the personal-push preference. An update check starts with a click that sends an UpdateRequest to
 * MainViewModel; the answer arrives later through the update LiveData observed in startObserve,
 * which parses its JSON config and shows either FxVersionDialog or a toast. Confirming the second
 * unregistration dialog posts a task on a main-looper Handler that closes every activity 3000 ms
 * later. Views are looked up through a per-activity id-to-View map so each id is searched once.
 */
package com.jy.cailing.ldx.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jljz.ok.utils.AppUtils;
import com.jljz.ok.utils.ToastUtils;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.bean.UpdateInfoBean;
import com.jy.cailing.ldx.bean.UpdateRequest;
import com.jy.cailing.ldx.dilog.DeleteCacheDialog;
import com.jy.cailing.ldx.dilog.DeleteDialog;
import com.jy.cailing.ldx.dilog.FxVersionDialog;
import com.jy.cailing.ldx.ui.base.BaseVMActivity;
import com.jy.cailing.ldx.util.AppSizeUtils;
import com.jy.cailing.ldx.util.ChannelUtil;
import com.jy.cailing.ldx.util.RxUtils;
import com.jy.cailing.ldx.util.StatusBarUtil;
import com.jy.cailing.ldx.vm.MainViewModel;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.ext.android.LifecycleOwnerExtKt;

import app.prefs.PushSettings;

public final class DyMineActivity extends BaseVMActivity<MainViewModel> {
    /**
     * Replaced by a new dialog every time a newer version is reported; only the latest one is
     * referenced.
     */
    private FxVersionDialog versionDialog;
    /**
     * Built lazily with 0 for the first confirmation step and reused on later clicks.
     */
    private DeleteDialog unRegistAccountDialog;
    /**
     * Built lazily with 1 for the second confirmation step, reached only from the first dialog.
     */
    private DeleteDialog unRegistAccountDialogTwo;
    private boolean isShowWeekend;
    private boolean isWeekend;
    /**
     * Filled on first successful lookup of each id and emptied by _$_clearFindViewByIdCache.
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        MobclickAgent.onEvent(this, "dgldx_setting");
        StatusBarUtil.INSTANCE.setPaddingSmart(this, (LinearLayout) _$_findCachedViewById(R.id.rl_top));
        StatusBarUtil.INSTANCE.darkMode(this, true);
        // The label starts with the current cache size as a formatted string from AppSizeUtils.
        String cacheSize = AppSizeUtils.Companion.getCacheSize(this);
        ((TextView) _$_findCachedViewById(R.id.iv_sz_qchc)).setText(cacheSize);
        ((TextView) _$_findCachedViewById(R.id.iv_update_right)).setText("V " + AppUtils.getAppVersionName());
        RxUtils rxUtils = RxUtils.INSTANCE;
        // Every row's action runs in an OnEvent callback given to RxUtils.doubleClick rather than
        // in a plain click listener.
        rxUtils.doubleClick(_$_findCachedViewById(R.id.iv_back), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                finish();
            }
        });
        rxUtils.doubleClick(_$_findCachedViewById(R.id.rl_update), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                MobclickAgent.onEvent(DyMineActivity.this, "jcgx");
                UpdateRequest updateRequest = new UpdateRequest();
                updateRequest.setAppSource("dgldx");
                updateRequest.setChannelName(ChannelUtil.getChannel(DyMineActivity.this));
                updateRequest.setConfigKey("version_message_info");
                // Nothing is returned here: the result reaches the observer registered in
                // startObserve.
                getMViewModel().getMainUpdate(updateRequest);
            }
        });
        rxUtils.doubleClick(_$_findCachedViewById(R.id.rl_sz_qchc), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                MobclickAgent.onEvent(DyMineActivity.this, "qchc");
                String cacheSize = AppSizeUtils.Companion.getCacheSize(DyMineActivity.this);
                // This is an exact string match, so the toast appears only when the size is
                // formatted as "0.00B"; any other text opens the dialog.
                if ("0.00B".equals(cacheSize)){
                    Toast.makeText(DyMineActivity.this,"您的应用已经很干净了！",Toast.LENGTH_SHORT).show();
                }else{
                    DeleteCacheDialog deleteCacheDialog = new DeleteCacheDialog(DyMineActivity.this);
                    deleteCacheDialog.setSuListen(new DeleteCacheDialog.Linsten() {
                        @Override
                        public void onClick() {
                            AppSizeUtils.Companion companion  = AppSizeUtils.Companion;
                            companion.clearCache(DyMineActivity.this);
                            // The size is recomputed after clearing so the label shows what
                            // remains, not the old value.
                            String cacheSize = companion.getCacheSize(DyMineActivity.this);
                            ((TextView) _$_findCachedViewById(R.id.iv_sz_qchc)).setText(cacheSize);
                        }
                    });
                    deleteCacheDialog.show();
                }
            }
        });
        rxUtils.doubleClick(_$_findCachedViewById(R.id.rl_delete), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (unRegistAccountDialog == null) {
                    unRegistAccountDialog = new DeleteDialog(DyMineActivity.this, 0);
                }
                // The listener is reassigned on every click, replacing the one set on the previous
                // click.
                unRegistAccountDialog.setSurekListen(new DeleteDialog.OnClickListen() {
                    @Override
                    public void onClickAgree() {
                        // Agreeing here only opens the second dialog, so unregistration needs two
                        // confirmations.
                        showUnRegistAccoutTwo();
                    }
                });
                unRegistAccountDialog.show();
            }
        });
        ((CheckBox) _$_findCachedViewById(R.id.cb_switch)).setChecked(PushSettings.getInstance().getPersonPush());
        ((CheckBox) _$_findCachedViewById(R.id.cb_switch)).setOnCheckedChangeListener((buttonView, isChecked) -> PushSettings.getInstance().setPersonPush(isChecked));
    }

    public final boolean isShowWeekend() {
        return this.isShowWeekend;
    }

    public final boolean isWeekend() {
        return this.isWeekend;
    }

    public final void setShowWeekend(boolean isShowWeekend) {
        this.isShowWeekend = isShowWeekend;
    }

    public final void setWeekend(boolean isWeekend) {
        this.isWeekend = isWeekend;
    }

    public final void showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = new DeleteDialog(this, 1);
        }
        unRegistAccountDialogTwo.setSurekListen(new DeleteDialog.OnClickListen() {
            @Override
            public void onClickAgree() {
                Toast.makeText(DyMineActivity.this,"已注销，3s后将自动退出应用",Toast.LENGTH_SHORT).show();
                // Matches the toast's 3s; each further agree posts another exit task.
                handler.postDelayed(mExitAppTask,3000);
            }
        });
        unRegistAccountDialogTwo.show();
    }

    /**
     * Bound to the main looper so the delayed exit task runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Closes every open activity once the account has been unregistered.
    private final Runnable mExitAppTask = () -> { com.jy.cailing.ldx.util.XIActivityUtil.Companion.getINSTANCE().popAllActivity(); };

    @Override
    public void startObserve() {
        MainViewModel mViewModel = getMViewModel();
        if (mViewModel != null) {
            // Observed with this activity as lifecycle owner, so results arrive only while it is
            // active.
            mViewModel.getUpdateLiveData().observe(DyMineActivity.this, (bean) -> {
                // The config JSON is parsed before the status is checked, so it is parsed even
                // when the status is not 1.
                UpdateInfoBean updateInfoBean = new Gson().fromJson(bean.getConfigValue(), UpdateInfoBean.class);
                // Only status 1 leads to a version comparison; any other status gives the
                // latest-version toast. With status 1 but no bean or no versionId, nothing is
                // shown.
                if (bean.getStatus() == 1) {
                    if (updateInfoBean != null && updateInfoBean.getVersionId() != null) {
                        AppSizeUtils.Companion companion = AppSizeUtils.Companion;
                        String appVersionName = AppUtils.getAppVersionName();
                        String versionId = updateInfoBean.getVersionId();
                        // isUpdata compares the installed version name with the server's
                        // versionId; true opens the dialog with version, body, download URL and
                        // mustUpdate flag.
                        if (companion.isUpdata(appVersionName, versionId)) {
                            String newVersionCode = updateInfoBean.getVersionId();
                            String upGradeDesc = updateInfoBean.getVersionBody();
                            String downUrl = updateInfoBean.getDownloadUrl();
                            String isForce = updateInfoBean.getMustUpdate();
                            versionDialog = new FxVersionDialog(DyMineActivity.this, newVersionCode, upGradeDesc, downUrl, isForce);
                            versionDialog.show();
                        } else {
                            ToastUtils.showShort("您已是最新版本");
                        }
                    }
                } else {
                    ToastUtils.showShort("您已是最新版本");
                }
            });
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_dy_mine;
    }

    @Override
    public MainViewModel initVM() {
        // Resolved through Koin's getViewModel with the Kotlin class reference and no qualifier or
        // parameters.
        return (MainViewModel) LifecycleOwnerExtKt.getViewModel(this, Reflection.getOrCreateKotlinClass(MainViewModel.class), null, null);
    }

    @Override
    public void initData() {
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View _$_findCachedViewById(int i) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = (View) map.get(Integer.valueOf(i));
        // On a miss the real lookup runs; a null result is not cached, so later calls search
        // again.
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById == null) {
                return null;
            }
            // Only found views are stored, so later calls for this id skip findViewById.
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
