/*
 * Runs the app's network-backed startup steps from one singleton. These steps are device
 * activation, an IP-region check, fetching the feature switch with a local fallback, token and
 * track-tag requests, and ad-attribution polling. Each request starts a new coroutine on the Main
 * dispatcher, does the call on Dispatchers.IO and reports back through a callback rather than a
 * return value. Steps share state only through MMKV keys such as "fid", "reg_info",
 * "base_ip_region", "key_is_gy" and "adPlayNumber", so checkAdPlan can only finish after initMeta
 * has stored "key_is_gy". Retries work by the method calling itself again after a delay, each time
 * in a fresh coroutine.
 */
package app.remote.api

import android.util.Log
import app.remote.sdk.net.ApiClient
import app.remote.sdk.strategy.LocalStrategy
import app.remote.sdk.strategy.SwitchCache
import app.remote.sdk.track.EventTracker
import com.google.gson.Gson
import com.talrevo.base.YSky
import com.talrevo.base.data.YConfig
import com.talrevo.base.data.YRequest
import com.talrevo.base.ext.XCallback
import com.talrevo.base.ext.XResult
import com.talrevo.base.ext.decode
import com.talrevo.base.mode.GamePass
import com.talrevo.base.mode.UserCashOut
import com.talrevo.base.mode.YConsumption
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.mode.YRejlxkc
import com.talrevo.base.ybase.JuliangAnalytics
import com.talrevo.base.ybase.YBastApp
import com.talrevo.base.ybuts.DeviceUtils
import com.talrevo.base.ybuts.LogUtils
import com.talrevo.base.ybuts.NetWorkUtils
import com.talrevo.base.ybuts.StringUtils
import com.talrevo.base.yok.YOkCallBack
import com.talrevo.base.yok.YSwitchCallBack
import com.talrevo.base.yok.YTrackTagCallBack
import com.talrevo.base.yuts.XDeviceUtil
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object RemoteGateway {

    private fun logIpRegion(flag: Boolean) {
        LogUtils.e("xEight:getIpRegionHttp=$flag")
    }

    fun reportPage(page: String) {
        EventTracker.trackPage(page)
    }

    fun reportTrackPermission(trackPermission: String) {
        EventTracker.trackPermission(trackPermission)
    }

    /**
     * Fallback for requestSwitch when the server gives no usable switch data. The bundled strategy
     * is tried only while "position_detail_list" in MMKV is empty; if that key holds any value,
     * the callback gets error without the local entry being read. A loaded entry is passed to
     * YRequest.saveSwitchData before success, so it is stored the same way a server result would
     * be.
     */
    private fun loadLocalStrategy(callback: YSwitchCallBack) {
        if (StringUtils.isEmpty(YMmkvUtils.getString("position_detail_list", ""))) {
            LogUtils.e("启用本地策略")
            val entry = LocalStrategy.loadEntry()
            if (entry != null) {
                YRequest.saveSwitchData(entry)
                LogUtils.e("本地策略加载成功")
                callback.success(entry)
                return
            }
            LogUtils.e("本地策略加载失败")
            callback.error()
            return
        }
        LogUtils.e("启用本地策略=3")
        callback.error()
    }

    /**
     * Starts EventTracker before the region request; the region result is only logged here, though
     * fetchIpRegion still caches it under "base_ip_region".
     */
    fun initRegistration() {
        initTracking()
        fetchIpRegion(IpRegionCallback { logIpRegion(it) })
    }

    // Waits for the register id (fid), checking up to 30 times before giving up.
    private fun initFid(number: Int, callback: IpRegionCallback) {
        // Every retry launches a new coroutine from inside the previous one, so the wait is a
        // chain of coroutines 100 ms apart. Counts 0 to 29 each wait once, so the give-up branch
        // runs about 3 s after the first call.
        CoroutineScope(Dispatchers.Main).launch {
            if (!StringUtils.isEmpty(YSky.getRegisterId())) {
                checkIpRegion(callback)
                return@launch
            }
            LogUtils.e("initFid" + number + YSky.getRegisterId())
            // On give-up the caller hears true at once, and the region is checked 5 s later with
            // no callback, so that later result only reaches MMKV through fetchIpRegion.
            if (number >= 30) {
                callback.onResult(true)
                delay(5000L)
                checkIpRegion(null)
                return@launch
            }
            delay(100L)
            initFid(number + 1, callback)
        }
    }

    fun reportGamePass(gamePass: GamePass) {
        EventTracker.trackGamePass(gamePass)
    }

    fun initFid(callback: IpRegionCallback) {
        initFid(0, callback)
    }

    // Runs the block once app source, version and channel are known, or after 50 tries.
    private fun checkDeviceId(doTime: Int, deviceIdBlock: () -> Unit) {
        // Polls every 100 ms, so the block runs after about 5 s at most even when a config value
        // is still empty, and requestSwitch may then receive empty strings. An exception in the
        // first try ends the chain without running the block.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (doTime >= 50) {
                    LogUtils.e("error xOne 缺少参数")
                    deviceIdBlock.invoke()
                    return@launch
                }
                if (!StringUtils.isEmpty(YConfig.getInstance().getAppSource())
                    && !StringUtils.isEmpty(YConfig.getInstance().getVersion())
                    && !StringUtils.isEmpty(YConfig.getInstance().getChannel())
                ) {
                    deviceIdBlock.invoke()
                    return@launch
                }
                delay(100L)
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }
            try {
                checkDeviceId(doTime + 1, deviceIdBlock)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun reportRejlxkc(yRejlxkc: YRejlxkc) {
        EventTracker.trackRejlxkc(yRejlxkc)
    }

    /**
     * Without a register id the method returns before any request and the callback is never
     * called, so a caller waiting on it hears neither success nor error.
     */
    fun collectDeviceIds(callback: DeviceIdsCallback) {
        if (YSky.getRegisterId().isNullOrEmpty()) {
            LogUtils.e("无效fid")
            return
        }
        val map = HashMap<String, Any>()
        // Any stored value under "mmkv_fingerprint_sm" makes the SM id go out as the fingerprint
        // instead of YSky.getFingerprint().
        if (!StringUtils.isEmpty(YMmkvUtils.getString("mmkv_fingerprint_sm"))) {
            map.put("fingerprint", YSky.getSMId())
        } else {
            map.put("fingerprint", YSky.getFingerprint())
        }
        map.put("deviceId", DeviceUtils.getUniqueDeviceId())
        map.put("oaid", YSky.getOaid())
        map.put("fid", YSky.getRegisterId())
        // A null apiData and any thrown exception both end in callback.error() with no detail
        // passed on.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    ApiClient(2).getService().getToken(map)
                }
                val bean = result.apiData()
                if (bean != null) {
                    callback.success(bean)
                } else {
                    callback.error()
                }
            } catch (e: Exception) {
                callback.error()
            }
        }
    }

    fun flushTrackEvents() {
        EventTracker.flush()
    }

    fun reportClick(page: String, view: String, subView: String) {
        EventTracker.trackClick(page, view, subView)
    }

    fun reportRegister(registerTime: String, phone: String, extra: String?) {
        EventTracker.trackRegister(registerTime, phone, extra)
    }

    fun reportConsumption(yConsumption: YConsumption) {
        EventTracker.trackConsumption(yConsumption)
    }

    /**
     * A stored "fid" means activation already happened, so the cached "reg_info" JSON is handed to
     * the callback without a request. If initAdPlay throws or that JSON cannot be parsed,
     * successful is not reached and a full activation through initDeviceId runs instead.
     */
    fun registerDevice(callback: XCallback) {
        YSky.initRisk()
        if (StringUtils.isEmpty(YMmkvUtils.getString("fid"))) {
            initDeviceId(callback)
        } else {
            initRegistration()
            LogUtils.d("设备注册成功")
            try {
                YConfig.getInstance().initAdPlay()
                callback.successful(JSONObject(YMmkvUtils.getString("reg_info")))
            } catch (e: Exception) {
                initDeviceId(callback)
            }
        }
    }

    /**
     * Obtains a fingerprint first, then posts the device info plus that fingerprint and the first
     * install time to the activation endpoint. On success it stores "fid" and the raw response
     * JSON as "reg_info", which registerDevice reads on later launches to skip this request.
     */
    fun initDeviceId(callback: XCallback) {
        com.talrevo.base.ext.initDeviceId(object : XResult {
            override fun result(fingerprint: String) {
                val deviceTrackRegiste = XDeviceUtil.getDeviceTrackRegiste()
                deviceTrackRegiste.put("fingerprint", fingerprint)
                deviceTrackRegiste.put(
                    "install_ts",
                    YConfig.getInstance().firstInstallTime
                )
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val result = withContext(Dispatchers.IO) {
                            ApiClient(7).getService().deviceActive(deviceTrackRegiste)
                        }
                        val data = result.apiData()
                        if (data != null) {
                            // The response is round-tripped through Gson into a JSONObject so
                            // "fid" can be read as a field. The cast throws if "fid" is not a
                            // string, which lands in the retry branch below.
                            val apiData = Gson().toJson(data)
                            val jSONObject = JSONObject(apiData)
                            YMmkvUtils.set("fid", jSONObject.get("fid") as String)
                            YMmkvUtils.set("reg_info", apiData)
                            JuliangAnalytics.setFid()
                            initRegistration()
                            callback.successful(jSONObject)
                            YConfig.getInstance().initAdPlay()
                            LogUtils.d("设备注册初始化成功 $data")
                        } else {
                            // A null result waits 5 s and starts a new activation with no retry
                            // limit. The callback gets error for every failed attempt, so it can
                            // see several errors before one successful.
                            delay(5000L)
                            initDeviceId(callback)
                            LogUtils.d("设备注册初始化失败,正在重试")
                            callback.error("设备注册初始化失败1,正在重试")
                        }
                    } catch (e: Exception) {
                        // Exceptions take the same unlimited 5 s retry path as a null result, with
                        // the exception text appended to the error message.
                        delay(5000L)
                        initDeviceId(callback)
                        LogUtils.d("设备注册初始化失败,正在重试")
                        Log.e("OKHTTP", "异常", e)
                        callback.error("设备注册初始化失败2,正在重试$e")
                    }
                }
            }
        }) { it }
    }

    fun reportCashOut(userCashOut: UserCashOut) {
        EventTracker.trackCashOut(userCashOut)
    }

    fun initTracking() {
        EventTracker.start()
    }

    /**
     * The annotation lets Java callers catch a JSONException raised by these two calls.
     */
    @Throws(JSONException::class)
    fun saveOaid(oaid: String) {
        YConfig.getInstance().setOAID(oaid)
        EventTracker.setOaid(oaid)
    }

    // Retries with growing delays until the ad plan data arrives.
    fun initMeta() {
        // The attempt count lives in MMKV under "adPlayNumber", so it survives restarts and is
        // shared by every call. Only the attempt with count 0 waits 5 s before asking. A non-null
        // ad plan stores the attribution fields and sets "key_is_gy", which checkAdPlan polls for.
        val deviceTrackRegiste = XDeviceUtil.getDeviceTrackRegiste()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val number = YMmkvUtils.getInt("adPlayNumber", 0)
                if (number == 0) {
                    delay(5000L)
                }
                val adPlay = withContext(Dispatchers.IO) {
                    ApiClient(7).getService().getAdPlay(deviceTrackRegiste)
                }.apiData()
                if (adPlay != null) {
                    YMmkvUtils.set("aid", adPlay.getAid())
                    YMmkvUtils.set("key_is_gy", true)
                    YMmkvUtils.set("ad_plan_name", adPlay.getAidName())
                    YMmkvUtils.set("adxId", adPlay.getAdxId())
                    YMmkvUtils.set("platform", adPlay.getPlatform())
                    YMmkvUtils.set("bizId", adPlay.getBizId())
                    JuliangAnalytics.setMeta()
                    return@launch
                }
                // The count is stored before the branch runs, and the branch is chosen on the old
                // value. Counts 0 to 5 wait 10 s, 6 to 9 wait 30 s and 10 to 29 wait 60 s. From 30
                // on no branch matches and the retries stop. For example, count 7 stores 8 and
                // retries after 30 s.
                YMmkvUtils.set("adPlayNumber", number + 1)
                when {
                    number == 0 -> {
                        delay(10000L)
                        initMeta()
                    }
                    number == 1 -> {
                        delay(10000L)
                        initMeta()
                    }
                    number <= 5 -> {
                        delay(10000L)
                        initMeta()
                    }
                    number <= 9 -> {
                        delay(30000L)
                        initMeta()
                    }
                    number <= 29 -> {
                        delay(60000L)
                        initMeta()
                    }
                }
            } catch (e: Exception) {
                // An exception also raises the shared counter. Retrying stops once the counter
                // exceeds 30; otherwise the next attempt starts after 60 s.
                YMmkvUtils.set("adPlayNumber", YMmkvUtils.getInt("adPlayNumber", 0) + 1)
                if (YMmkvUtils.getInt("adPlayNumber", 0) > 30) {
                    return@launch
                }
                delay(60000L)
                initMeta()
            }
        }
    }

    /**
     * Reads the "data" field of the given JSON, defaulting to "{}", then decodes it and saves it
     * as switch data. Any parse or decode failure is swallowed and saveSwitchData is not called,
     * so earlier switch data stays as it was.
     */
    fun applyRemoteSwitch(data: String) {
        try {
            val entry: YLuckRelevantEntry? = Gson().fromJson(decode(JSONObject(data).optString("data", "{}")), YLuckRelevantEntry::class.java)
            if (entry != null) {
                YRequest.saveSwitchData(entry)
            }
        } catch (e: Exception) {
        }
    }

    fun fetchTrackTags(callback: YTrackTagCallBack) {
        val hashMap = LinkedHashMap<String, Any>()
        hashMap.put("app_source", YConfig.getInstance().getAppSource())
        hashMap.put("fid", YSky.getRegisterId())
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    ApiClient(7).getService().getTrackTags(hashMap)
                }
                // A 200 response with no data still counts as success, with null passed on; any
                // other code sends the server message to error.
                if (result.code == 200) {
                    if (result.apiData() != null) {
                        callback.success(JSONObject(Gson().toJson(result.apiData())))
                    } else {
                        callback.success(null)
                    }
                } else {
                    callback.error(result.message)
                }
            } catch (e: Exception) {
                LogUtils.e(e.message)
                callback.error(e.toString())
            }
        }
    }

    fun reportWechatLogin(openId: String, unionId: String) {
        EventTracker.trackWechatLogin(openId, unionId)
    }

    fun reportAppStart() {
        EventTracker.trackAppStart()
    }

    // Checks once a second for the attribution result, up to 180 times.
    fun checkAdPlan(call: YOkCallBack, checkCount: Int) {
        // The count is raised before the checks. Starting from 0, there are 179 one-second waits
        // before planNumber reaches 180 and polling stops silently. call.finish() therefore runs
        // only if "key_is_gy" turns true within that time.
        var planNumber = checkCount
        planNumber += 1
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (planNumber >= 180) {
                    return@launch
                }
                if (YMmkvUtils.getBoolean("key_is_gy") == true) {
                    call.finish()
                    return@launch
                }
                LogUtils.e("没有拿到归因结果 $planNumber")
                delay(1000L)
            } catch (e: Exception) {
                return@launch
            }
            try {
                checkAdPlan(call, planNumber)
            } catch (e: Exception) {
            }
        }
    }

    fun reportView(page: String, view: String) {
        EventTracker.trackView(page, view)
    }

    /**
     * The request carries the version with its dots removed, so "1.2.3" is sent as "123". "os" is
     * always "0". The device fingerprint goes in as deviceId when present, otherwise a constant
     * string is sent.
     */
    fun requestSwitch(appSource: String, appVersion: String, channel: String, deviceId: String, executorFlags: Int, callback: YSwitchCallBack) {
        val hashMap = HashMap<String, Any>()
        hashMap.put("channel", channel)
        hashMap.put("appSource", appSource)
        hashMap.put("appVersion", appVersion.replace(".", ""))
        hashMap.put("os", "0")
        if (!StringUtils.isEmpty(YSky.getFingerprint())) {
            hashMap.put("deviceId", YSky.getFingerprint())
        } else {
            hashMap.put("deviceId", "00000000000000000000000")
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                LogUtils.e("启用本地策略=0")
                val result = withContext(Dispatchers.IO) {
                    ApiClient(2).getService().appStart(hashMap)
                }
                LogUtils.e("启用本地策略=1")
                // Server data is decoded and cached raw in SwitchCache before being parsed and
                // saved. Both a null body and any exception, including a parse failure of the
                // decoded text, fall back to loadLocalStrategy.
                if (result.apiData() != null) {
                    val decoded = decode(result.apiData()!!)
                    SwitchCache.save(decoded)
                    val entry: YLuckRelevantEntry =
                        Gson().fromJson(decoded, YLuckRelevantEntry::class.java)
                    YRequest.saveSwitchData(entry)
                    callback.success(entry)
                } else {
                    LogUtils.e("启用本地策略=2")
                    loadLocalStrategy(callback)
                }
            } catch (e: Exception) {
                LogUtils.e("启用本地策略=4")
                Log.e("wey", "e: $e")
                loadLocalStrategy(callback)
            }
        }
    }

    /**
     * Uses the cached region when one exists: "1" gives true and any other non-empty value gives
     * false. Only an empty cache triggers a network request.
     */
    private fun checkIpRegion(callback: IpRegionCallback?) {
        if (StringUtils.isEmpty(YMmkvUtils.getString("base_ip_region", ""))) {
            LogUtils.e("wey= KEY_IP_REGION1" + YMmkvUtils.getString("base_ip_region", ""))
            fetchIpRegion(callback)
        } else if ("1" == YMmkvUtils.getString("base_ip_region", "1")) {
            LogUtils.e("wey= KEY_IP_REGION" + YMmkvUtils.getString("base_ip_region", ""))
            callback?.onResult(true)
        } else {
            callback?.onResult(false)
        }
    }

    /**
     * Defers the switch request until checkDeviceId sees app source, version and channel, or gives
     * up waiting. Those values are read only when the block runs, not when fetchSwitch is called.
     */
    fun fetchSwitch(executorFlags: Int, callback: YSwitchCallBack) {
        checkDeviceId(0) {
            requestSwitch(
                YConfig.getInstance().getAppSource(),
                YConfig.getInstance().getVersion(),
                YConfig.getInstance().getChannel(),
                "",
                executorFlags,
                callback
            )
        }
    }

    /**
     * A server answer is cached as "1" or "0" in "base_ip_region", and its timestamp is stored as
     * "register_fid_time". A null result or any exception reports true without caching, so the
     * next checkIpRegion asks the server again.
     */
    private fun fetchIpRegion(callback: IpRegionCallback?) {
        val req = HashMap<String, Any>()
        req["appSource"] = YSky.getAppSource()
        req["fid"] = YSky.getRegisterId()
        req["channel"] = YSky.getCnl()
        req["appVersion"] = YSky.getVersion().replace(".", "")
        // Sends whether the device is on Wi-Fi as a boolean alongside the app identifiers.
        req["wifi"] = NetWorkUtils.isWifi(YBastApp.yApp)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    ApiClient(2).getService().getIpRegion(req)
                }.apiData()
                if (result != null) {
                    if (result.flag) {
                        YMmkvUtils.set("base_ip_region", "1")
                        callback?.onResult(true)
                    } else {
                        YMmkvUtils.set("base_ip_region", "0")
                        callback?.onResult(false)
                    }
                    YMmkvUtils.set("register_fid_time", result.ts)
                } else {
                    callback?.onResult(true)
                }
            } catch (e: Exception) {
                callback?.onResult(true)
            }
        }
    }

    fun setTrackPermission(trackPermission: String) {
        EventTracker.setTrackPermission(trackPermission)
    }
}
