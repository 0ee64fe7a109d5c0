/*
 * Each track method turns an app action into a field map, or hands over a model object, and track
 * wraps it with its type and timestamp. The app calls flush to drain the whole queue into one
 * request. That request's body adds the register id, oaid and track permission current at flush
 * time, so setOaid and setTrackPermission must run before the flush they should appear in. track
 * may be called from any thread at any time.
 */
package app.remote.sdk.track

import app.remote.sdk.net.ApiClient
import com.talrevo.base.YSky
import com.talrevo.base.mode.GamePass
import com.talrevo.base.mode.UserCashOut
import com.talrevo.base.mode.YConsumption
import com.talrevo.base.mode.YRejlxkc
import com.talrevo.base.ybuts.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Queues the app's events in memory and sends them to the server on flush. Events wait in the
// queue until start() (the device is registered); a flush takes them out, and a failed send puts
// them back in front, so each is sent once.
object EventTracker {

    /**
     * Every read or write of this list runs inside synchronized(queue), including the re-queue
     * done on the IO coroutine.
     */
    private val queue = ArrayList<Map<String, Any>>()
    /**
     * Volatile so that a flush on any thread sees start() at once.
     */
    @Volatile
    private var started = false
    /**
     * Read only when flush builds the body, so the value applies to the whole batch, not to the
     * moment an event was tracked.
     */
    @Volatile
    private var currentOaid = ""
    @Volatile
    private var currentTrackPermission = ""

    /**
     * Only unlocks flush; events tracked before this are kept and go out with the first flush
     * after it.
     */
    fun start() {
        started = true
    }

    fun trackPage(page: String) {
        track("page", linkedMapOf("page" to page))
    }

    fun trackPermission(trackPermission: String) {
        track("permission", linkedMapOf("track_permission" to trackPermission))
    }

    /**
     * The object itself is stored and only serialized when the request is sent, so changes made to
     * it before then show in the sent event.
     */
    fun trackGamePass(gamePass: GamePass) {
        track("game_pass", gamePass)
    }

    fun trackRejlxkc(yRejlxkc: YRejlxkc) {
        track("rejlxkc", yRejlxkc)
    }

    fun trackClick(page: String, view: String, subView: String) {
        track("click", linkedMapOf("page" to page, "view" to view, "sub_view" to subView))
    }

    /**
     * A null extra is sent as an empty string, so every value in the map is a non-null String.
     */
    fun trackRegister(registerTime: String, phone: String, extra: String?) {
        track("register", linkedMapOf("register_time" to registerTime, "phone" to phone, "extra" to (extra ?: "")))
    }

    fun trackConsumption(yConsumption: YConsumption) {
        track("consumption", yConsumption)
    }

    fun trackCashOut(userCashOut: UserCashOut) {
        track("cash_out", userCashOut)
    }

    fun trackWechatLogin(openId: String, unionId: String) {
        track("wechat_login", linkedMapOf("open_id" to openId, "union_id" to unionId))
    }

    /**
     * Sends an empty fields map rather than null, so every event has the same shape.
     */
    fun trackAppStart() {
        track("app_start", linkedMapOf<String, Any>())
    }

    fun trackView(page: String, view: String) {
        track("view", linkedMapOf("page" to page, "view" to view))
    }

    fun setOaid(oaid: String) {
        currentOaid = oaid
    }

    fun setTrackPermission(trackPermission: String) {
        currentTrackPermission = trackPermission
    }

    // Sends the queued events on a background coroutine; they are queued again unless the server answers 200.
    fun flush() {
        if (!started) {
            return
        }
        // The snapshot and the clear happen in one locked step, so an event tracked meanwhile
        // lands in the emptied queue and is neither lost nor sent twice.
        val batch = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        // With nothing queued, no request is made at all.
        if (batch.isEmpty()) {
            return
        }
        val body = HashMap<String, Any>()
        body["fid"] = YSky.getRegisterId()
        body["oaid"] = currentOaid
        body["track_permission"] = currentTrackPermission
        // A list of {type, fields, ts} maps, oldest first.
        body["events"] = batch
        // Each flush launches its own coroutine, so two flushes in quick succession send two
        // separate batches in parallel.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = ApiClient(7).getService().trackEvents(body)
                // Any code other than 200 counts as failure, even though the request itself went
                // through.
                if (result.code != 200) {
                    LogUtils.e("trackEvents " + result.code + " " + result.message)
                    // Index 0 puts the batch back ahead of events tracked since, keeping
                    // oldest-first order: batch [a, b] with newer [c] becomes [a, b, c].
                    synchronized(queue) { queue.addAll(0, batch) }
                }
            } catch (e: Exception) {
                LogUtils.e("trackEvents $e")
                synchronized(queue) { queue.addAll(0, batch) }
            }
        }
    }

    private fun track(type: String, fields: Any) {
        // ts is the device clock in milliseconds at tracking time, not at sending time.
        val event = linkedMapOf("type" to type, "fields" to fields, "ts" to System.currentTimeMillis())
        synchronized(queue) {
            queue.add(event)
        }
    }
}
