/*
 * Application class that sets a static context on startup and then, only in the main process,
 * starts Koin, sets up the base libraries and MMKV, and starts the YSky SDK once the agreement
 * status is true. It also installs a global RxJava error handler, saves the channel, shows the
 * front notification and registers itself for activity lifecycle events. Activities are added to
 * XIActivityUtil on resume and passed to it again when destroyed. ProxyProvider lazily builds one
 * HttpProxyCacheServer and keeps it in the application's proxy field.
 */
package com.jy.cailing.ldx.appdy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import androidx.multidex.MultiDex

import app.di.AppModules
import com.app.base.common.ext.handler.GlobalHandler
import app.prefs.AgreementStatus
import com.danikula.videocache.HttpProxyCacheServer

import com.talrevo.base.YSky
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.ybase.YBastApp
import com.talrevo.base.ybuts.AppUtils
import com.talrevo.base.yuts.YMmkvUtils
import com.jljz.ok.XokUtils
import com.jljz.ok.yapi.BuConfig
import com.jy.cailing.ldx.service.FrontNotify
import com.jy.cailing.ldx.util.ChannelUtil
import com.jy.cailing.ldx.util.MmkvUtil
import com.jy.cailing.ldx.util.XIActivityUtil
import com.tencent.mmkv.MMKV

import io.reactivex.plugins.RxJavaPlugins

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlin.properties.Delegates

class MyDyApplication: Application(), Application.ActivityLifecycleCallbacks {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the Application, which
     * on Android is the main thread.
     */
    var handler: Handler = Handler()
    /**
     * Stays null until ProxyProvider.getProxy first builds it.
     */
    var proxy: HttpProxyCacheServer? = null
    private val appPackageName = "com.jy.cailing.ldx"
    companion object {
        /**
         * The notNull delegate throws IllegalStateException if CONTEXT is read before onCreate
         * assigns it.
         */
        var CONTEXT: Context by Delegates.notNull()
    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }
    override fun onCreate() {
        super.onCreate()
        // These two assignments come before the process check, so they run in every process of the
        // app.
        CONTEXT = applicationContext
        XokUtils.setContext(this)
        // Everything below only runs in the main process
        if (!TextUtils.equals(appPackageName, getProcessName(this))) {
            return
        }
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MyDyApplication)
            modules(AppModules.getModules())
        }
        YBastApp.initApp(this)
        MMKV.initialize(this)

        // When the status is false, initSky is not called in this onCreate.
        if (AgreementStatus.instance.agreementStatus){
            initSky()
        }
        RxJavaPlugins.setErrorHandler(GlobalHandler())
        MmkvUtil.set("dst_chl",ChannelUtil.getChannel(this))
        FrontNotify.showNotification(this)
        registerActivityLifecycleCallbacks(this)
        // This runs on a new thread so onCreate does not wait for it, and it may finish after the
        // first activity has started.
        Thread { XokUtils.setConfig(BuConfig(false)) }.start()
    }
    fun initSky(){
        val configs = YConfigs(this, "ql_ldx_clldx")
        configs.appPackage = packageName
        configs.appVersion = AppUtils.getAppVersionName()
        configs.appChannel = ChannelUtil.getChannel(this)
        configs.smKey =
            "YOUR_SM_KEY"
        configs.env = 1
        configs.setLogDebug(false)
        configs.buglyAppId = "YOUR_BUGLY_APP_ID"
        YSky.init(configs, SkyCallback())
        // This flag is set right after YSky.init returns, whether or not the callback later
        // reports success.
        YMmkvUtils.set("is_desktop_finsh_countdown",true)
    }

    /**
     * Returns null when /proc/self/cmdline cannot be read.
     */
    fun getProcessName(context: Context?): String? {
        // The platform knows the process name from API 28; /proc/self/cmdline stays the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        var processName: String? = null
        try {
            // /proc/self/cmdline holds the process name padded with NUL bytes
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            // If the file is empty, readLine returns null, the non-null String assignment throws,
            // and the catch leaves processName null. The main-process check then fails. The
            // reader is closed either way.
            val line: String = reader.use { it.readLine() }
            processName = line.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }
    /**
     * Keeps one cache server per application instance, so all callers share the same proxy and
     * cache.
     */
    object ProxyProvider {
        fun getProxy(context: Context): HttpProxyCacheServer {
            // The cast throws ClassCastException unless the application is MyDyApplication.
            val application: MyDyApplication = context.applicationContext as MyDyApplication
            if (application.proxy == null) {
                application.proxy = application.newProxy()
            }
            return application.proxy!!
        }
    }
    private fun newProxy():HttpProxyCacheServer{
        return HttpProxyCacheServer.Builder(this)
            .maxCacheSize(1024*1024*1024L)
            .maxCacheFilesCount(100)
            .build()
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * onActivityResumed fires each time an activity returns to the foreground, so addActivity can
     * be called more than once for the same activity.
     */
    override fun onActivityResumed(activity: Activity) {
        XIActivityUtil.INSTANCE.addActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Pairs with the addActivity call on resume, so a destroyed activity is passed to
        // finishActivity.
        XIActivityUtil.INSTANCE.finishActivity(activity)
    }
}
