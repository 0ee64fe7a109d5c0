/*
 * Shows the launch screen and decides when to hand over to MainActivity. initView starts a
 * background fetch of agreement URLs into MmkvUtil. It then continues at once when AgreementStatus
 * says the agreement was accepted, or shows AgreementDialog first. Continuing goes through
 * checkAndRequestPermission to next(), which posts mGoMainTask on mHandler; after 5000 ms that
 * task opens MainActivity with the launch intent's index and finishes. The back key is swallowed
 * while the screen is up, and onDestroy removes the pending task. Helpers for dynamic launcher
 * shortcuts, Umeng setup, a storage-permission flow and a 2-second timer sit beside this flow.
 */
package com.jy.cailing.ldx.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.jljz.ok.utils.LogUtils
import com.jljz.ok.utils.SPUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.jy.cailing.ldx.net.ApigRetrofitClient
import com.jy.cailing.ldx.ui.MainActivity
import com.jy.cailing.ldx.ui.base.BaseVMActivity
import com.jy.cailing.ldx.util.ChannelUtil
import com.jy.cailing.ldx.util.MmkvUtil
import com.jy.cailing.ldx.vm.SplashViewModel
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import app.prefs.AgreementStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

import vendor.permission.request.PermissionRequester

class SplashActivity : BaseVMActivity<SplashViewModel>() {

    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Copied from the launching intent's "index" extra in next() and forwarded to MainActivity, so
     * a caller can choose the page MainActivity receives.
     */
    private var index: Int = 0

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so mGoMainTask runs on the UI thread.
     */
    private val mHandler = Handler()

    private var isGetLASwitch: Boolean? = false
    private var isLoaSplash: Boolean? = false

    /**
     * Only checkAndRequestPermission2 assigns it, so in every other path it stays null and the ?.
     * calls do nothing.
     */
    private var permissionDialog: PermissionDialog? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun initVM(): SplashViewModel? {
        return getViewModel(SplashViewModel::class, null, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Launched before the agreement check, so the URL fetch runs while the dialog is still on
        // screen.
        getAgreementList()

        // When the agreement was accepted the dialog is skipped. Otherwise onAgree runs initSky and stores true
        // before continuing, and declining finishes the activity without reaching MainActivity.
        if (AgreementStatus.instance.agreementStatus) {
            // 授权
            checkAndRequestPermission()
        } else {
            AgreementDialog.showAgreementDialog(this, object : AgreementDialog.AgreementCallBack {
                override fun onDelay() {
                   finish()
                }

                override fun onAgree() {
                    // 同意 开始启动
                    (MyDyApplication.CONTEXT as MyDyApplication).initSky()
                    AgreementStatus.instance.agreementStatus = true
                    // 授权
                    checkAndRequestPermission()
                }
            }
            )
        }
    }

    val phoneStatePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

    /**
     * Spread with * into PermissionRequester.request in checkAndRequestPermission2.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Despite its name, it requests no permission: it calls getAllConfig1, which has an empty
     * body, and goes straight to next().
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        getAllConfig1()
        next()
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission2() {
        // The flag is written right after the show is scheduled, so the explanation dialog appears
        // at most once per install, even if the 500 ms post never runs.
        if (MmkvUtil.getBoolean("permissdialog_isShow1") == false) {
            permissionDialog = PermissionDialog(this, "1")
            Handler(Looper.getMainLooper()).postDelayed({
                permissionDialog?.show()
            }, 500)
            MmkvUtil.set("permissdialog_isShow1", true)
        }
        PermissionRequester(this).request(*storagePermissions).subscribe { permission ->
            permissionDialog?.dismiss()
            // Both outcomes call next(), so denying storage only drops the permission; the splash
            // still moves on to MainActivity.
            if (permission.granted) {
                // 用户已经同意了权限，可以进行相关操作
                next()

            } else {
                // 用户拒绝了权限，可以进行相应处理或者提示用户需要权限
                next()
            }
        }
    }

    /**
     * The "intent" extra carries the shortcut's action string, for example "clear", for
     * MainActivity to read; CLEAR_TOP with NEW_TASK lets the launcher start it from outside a
     * task.
     */
    private fun createIntent(intentExtra: String): Intent? {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent", intentExtra)
        return intent
    }


    /**
     * Runs only on API 25+, where ShortcutManager exists. The SharedPreferences flag is set only
     * after setDynamicShortcuts succeeds, so a thrown exception leaves it false and the next call
     * retries. setDynamicShortcuts replaces all earlier dynamic shortcuts with these three, ranked
     * 0, 1 and 2.
     */
    private fun createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                if (!SPUtils.getInstance().getBoolean("isShortcutCreated", false)) {
                    val shortcutManager = getSystemService(ShortcutManager::class.java)
                    val shortcuts = arrayListOf<ShortcutInfo>()

                    createShortcutInfo("深度清理", "深度清理", 0, R.mipmap.icon_shortcut1, "clear")?.let {
                        shortcuts.add(it)
                    }

                    createShortcutInfo("手机降温", "手机降温", 1, R.mipmap.icon_shortcut2, "cool")?.let {
                        shortcuts.add(it)
                    }

                    createShortcutInfo("一键省电", "一键省电", 2, R.mipmap.icon_shortcut3, "powerSaving")?.let {
                        shortcuts.add(it)
                    }

                    shortcutManager?.setDynamicShortcuts(shortcuts)
                    SPUtils.getInstance().put("isShortcutCreated", true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The short and long labels are the same text; below API 25 it returns null, and the ?.let
     * calls in createShortcut then skip that entry.
     */
    private fun createShortcutInfo(id: String, shortLabel: String, rank: Int, iconResId: Int, intentExtra: String): ShortcutInfo? {
        val intentCreated = createIntent(intentExtra)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && intentCreated != null) {
            return ShortcutInfo.Builder(this, id)
                .setShortLabel(shortLabel)
                .setLongLabel(shortLabel)
                .setRank(rank)
                .setIcon(Icon.createWithResource(this, iconResId))
                .setIntent(intentCreated)
                .build()
        }
        return null
    }

    fun getAllConfig1(){}

    /**
     * The CoroutineScope is not tied to the activity, so the request can finish after the splash
     * has closed. Entries of other protocol types are ignored. If two entries share a type, the
     * later one overwrites the stored URL. A non-200 code or any exception leaves the URLs from an
     * earlier run in place.
     */
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApigRetrofitClient(1).getService().getAgreementConfig()

                if (response.code == 200) {
                    val list = response.data
                    if (list != null) {
                        for (datum in list) {
                            // 隐私协议
                            if (null != datum && datum.protocolType != null && datum.protocolType!! == 1) {
                                MmkvUtil.set(
                                    "privacy_agreement",
                                    datum.protocolUrl
                                )
                            }
                            // 用户协议
                            if (null != datum && datum.protocolType != null && datum.protocolType!! == 2) {
                                MmkvUtil.set(
                                    "user_agreement",
                                    datum.protocolUrl
                                )
                            }
                            // 第三方SDK列表
                            if (null != datum && datum.protocolType != null && datum.protocolType!! == 7) {
                                MmkvUtil.set(
                                    "sdk_list_agreement",
                                    datum.protocolUrl
                                )
                            }
                            // 收集个人信息明示清单
                            if (null != datum && datum.protocolType != null && datum.protocolType!! == 8) {
                                MmkvUtil.set(
                                    "detailed_list_agreement",
                                    datum.protocolUrl
                                )
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }


    override fun initData() {
    }

    private fun initUM() {
        // preInit runs before init, and both use the same key and the channel from ChannelUtil;
        // the trailing empty string is init's push secret argument.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this))
        UMConfigure.init(
            this,
            "YOUR_UMENG_APPKEY",
            ChannelUtil.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // AUTO lets the SDK collect page views itself; setProcessEvent(true) turns on event
        // counting across processes.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }

    private fun loadSplash() {
        // The earlier posting is removed first, so three calls in a row still leave one jump, 2000
        // ms after the last call.
        mHandler.removeCallbacks(mGoMainTask)
        mHandler.postDelayed(mGoMainTask, (2 * 1000).toLong())
    }

    /**
     * Reads index when it runs, not when it is posted, so next() setting it just before posting is
     * enough.
     */
    private val mGoMainTask = Runnable {
        LogUtils.eTag("splash", "goMain")
        openHome(index)
    }

    /**
     * fromTag 1 and tag "splash" tell MainActivity the launch came through here. finish() removes
     * the splash, so back from MainActivity does not return to it.
     */
    private fun openHome(index: Int) {
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        //设置来自启动也状态为1
        intent.putExtra("fromTag", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun next() {
        permissionDialog?.dismiss()
        // Defaults to 0 when the launching intent has no "index" extra.
        index = intent.getIntExtra("index", 0)
        // It does not remove an earlier posting, unlike loadSplash, so each call schedules its own
        // jump.
        mHandler.postDelayed(mGoMainTask, 5000)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears everything posted to the main-looper handler, including messages, not just one
        // runnable.
        handler.removeCallbacksAndMessages(null)
        // The jump to MainActivity that next() or loadSplash() scheduled dies with this screen.
        mHandler.removeCallbacks(mGoMainTask)
    }

    override fun startObserve() {

    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // event!! throws if a null event is delivered; the check uses the event's own keyCode
        // rather than the keyCode parameter.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back, so the user cannot leave the splash before the timer
            // opens MainActivity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds the same intent as openHome but reads the index field directly, so it must run after
     * next() has set it to carry the launch extra.
     */
    fun toHome(){
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        //设置来自启动也状态为1
        intent.putExtra("fromTag", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

}
