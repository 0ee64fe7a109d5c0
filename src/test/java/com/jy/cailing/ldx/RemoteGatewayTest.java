/*
 * Exercises RemoteGateway, the singleton that talks to the server started by StandInServer and
 * stores its results through YMmkvUtils. Rec implements every callback interface the gateway uses
 * and appends whatever it receives to one list, so a test can check both order and content. down()
 * and up() stop and restart the server to cover offline paths, and tick() advances the main looper
 * clock so delayed retries and timers fire. configs() installs the app id, version and channel
 * that requests are built from, and the channel changes the outcome in the IP-region test.
 */
package com.jy.cailing.ldx;

import com.google.gson.Gson;
import com.jy.cailing.ldx.appdy.MyDyApplication;
import com.talrevo.base.data.YConfig;
import com.talrevo.base.ext.XCallback;
import com.talrevo.base.mode.YConfigs;
import com.talrevo.base.mode.YLuckRelevantEntry;
import com.talrevo.base.yok.YOkCallBack;
import com.talrevo.base.yok.YSwitchCallBack;
import com.talrevo.base.yok.YTrackTagCallBack;
import com.talrevo.base.yuts.YMmkvUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.remote.api.DeviceIdsCallback;
import app.remote.api.IpRegionCallback;
import app.remote.api.RemoteGateway;
import app.remote.sdk.net.TokenBean;
import standin.RemoteApi;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteGatewayTest extends AppTest {

    /**
     * error(String) prefixes "error " so it can be told apart from the plain "error" added by
     * error(); a null tags object is recorded as "no tags".
     */
    static class Rec implements XCallback, YSwitchCallBack, YTrackTagCallBack, YOkCallBack, DeviceIdsCallback, IpRegionCallback {
        final List<Object> got = new ArrayList<>();
        public void successful(JSONObject registerId) { got.add(registerId); }
        public void error(String info) { got.add("error " + info); }
        public void success(YLuckRelevantEntry entry) { got.add(entry); }
        public void success(JSONObject tags) { got.add(tags == null ? "no tags" : tags); }
        public void success(TokenBean bean) { got.add(bean); }
        public void error() { got.add("error"); }
        public void finish() { got.add("finish"); }
        public void onResult(boolean flag) { got.add(flag); }

        <T> T first(Class<T> type) {
            return got.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
        }
    }

    private static void tick(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String mmkv(String key) {
        return YMmkvUtils.getString(key);
    }

    private void configs(String channel) {
        YConfigs c = new YConfigs(app, "ql_ldx_clldx");
        c.setAppVersion("1.0.0");
        c.setAppChannel(channel);
        YConfig.getInstance().setConfigs(c);
    }

    /**
     * The field is cleared after stopping, and up() replaces it with a new instance.
     */
    private void down() {
        server.stop();
        server = null;
    }

    private void up() {
        server = StandInServer.start();
    }

    /**
     * Registers with a throwaway callback and waits until a fid has been saved, returning it.
     */
    private static String register() {
        RemoteGateway.INSTANCE.registerDevice(new Rec());
        waitFor(() -> mmkv("fid") != null);
        return mmkv("fid");
    }

    @Test
    public void initSkyRegistersOnceThenAnswersFromRegInfo() throws Exception {
        ((MyDyApplication) app).initSky();
        waitFor(() -> mmkv("fid") != null);
        String fid = mmkv("fid");
        assertEquals(fid, new JSONObject(mmkv("reg_info")).getString("fid"));
        assertTrue(YMmkvUtils.getLong("bt_rigst_pop_first_time") > 0);

        // With the server down, registerDevice still answers, and synchronously, since the
        // assertion follows with no wait: the reply comes from the stored reg_info.
        down();
        Rec rec = new Rec();
        RemoteGateway.INSTANCE.registerDevice(rec);
        assertEquals(fid, rec.first(JSONObject.class).getString("fid"));
    }

    @Test
    public void failedRegistrationReportsErrorAndRetriesAfterFiveSeconds() throws Exception {
        configs("official");
        down();
        Rec rec = new Rec();
        RemoteGateway.INSTANCE.registerDevice(rec);
        // Each poll advances the clock by five seconds, so the five-second retry timer keeps
        // firing while the loop waits.
        waitFor(() -> {
            tick(5);
            return !rec.got.isEmpty();
        });
        assertTrue(((String) rec.got.get(0)).startsWith("error "));
        assertNull(mmkv("fid"));

        // Once the server is back, a later retry succeeds, and the same callback that got the
        // error now gets the registration JSON with the stored fid.
        up();
        waitFor(() -> {
            tick(5);
            return rec.first(JSONObject.class) != null;
        });
        assertEquals(mmkv("fid"), rec.first(JSONObject.class).getString("fid"));
    }

    @Test
    public void fetchSwitchCachesSavesAndPassesTheDecodedSwitch() {
        configs("official");
        Rec rec = new Rec();
        // The decoded switch reaches the callback; the raw response is cached under switch_cache
        // and the Gson form of the entry under switch_data.
        RemoteGateway.INSTANCE.fetchSwitch(0, rec);
        waitFor(() -> !rec.got.isEmpty());
        YLuckRelevantEntry entry = (YLuckRelevantEntry) rec.got.get(0);
        assertEquals(30, entry.getAd_interval());
        assertEquals("887000001", entry.getPosition_detail_list().get(0).getAd_id());
        assertTrue(mmkv("switch_cache").contains("\"ad_interval\":30"));
        assertEquals(new Gson().toJson(entry), mmkv("switch_data"));
    }

    @Test
    public void switchFallsBackToBundledStrategyOnlyWhileNoPositionsStored() {
        configs("official");
        down();
        Rec rec = new Rec();
        // With no server and nothing stored, the bundled strategy is used: review_status 1, and
        // the position list containing "splash" gets stored.
        RemoteGateway.INSTANCE.requestSwitch("ql_ldx_clldx", "1.0.0", "official", "", 0, rec);
        waitFor(() -> !rec.got.isEmpty());
        assertEquals(1, ((YLuckRelevantEntry) rec.got.get(0)).getReview_status());
        assertTrue(mmkv("position_detail_list").contains("splash"));

        up();
        // Once positions are stored, an unknown app id with the server up gets a plain error
        // instead of the bundled fallback.
        RemoteGateway.INSTANCE.requestSwitch("unknown_app", "1.0.0", "official", "", 0, rec);
        waitFor(() -> rec.got.size() == 2);
        assertEquals("error", rec.got.get(1));
    }

    @Test
    public void deviceIdsAndTrackTagsFollowTheRegisteredFid() throws Exception {
        configs("official");
        Rec rec = new Rec();
        // Neither call has a fid yet; the test expects exactly one "error fid required" entry at
        // that point.
        RemoteGateway.INSTANCE.collectDeviceIds(rec);
        RemoteGateway.INSTANCE.fetchTrackTags(rec);
        waitFor(() -> !rec.got.isEmpty());
        assertEquals(List.of("error fid required"), rec.got);

        String fid = register();
        rec.got.clear();
        RemoteGateway.INSTANCE.collectDeviceIds(rec);
        RemoteGateway.INSTANCE.fetchTrackTags(rec);
        waitFor(() -> rec.got.size() == 2);
        // After registration, the device-ids call returns a TokenBean with the same fid and a
        // non-empty token, and the tags JSON has "call_show" as its second tag.
        assertEquals(fid, rec.first(TokenBean.class).getFid());
        assertTrue(rec.first(TokenBean.class).getToken().length() > 0);
        assertEquals("call_show", rec.first(JSONObject.class).getJSONArray("tags").getString(1));

        // An fid the server doesn't know yields success(null), recorded as "no tags".
        YMmkvUtils.set("fid", "fid_unknown");
        RemoteGateway.INSTANCE.fetchTrackTags(rec);
        waitFor(() -> rec.got.size() == 3);
        assertEquals("no tags", rec.got.get(2));
    }

    @Test
    public void adPlanIsStoredAndFinishesTheCheckOnlyAfterRegistration() {
        configs("official");
        Rec rec = new Rec();
        // Before registration the ad-plan check only bumps adPlayNumber to 1; no aid is stored and
        // finish is not yet called.
        RemoteGateway.INSTANCE.initMeta();
        RemoteGateway.INSTANCE.checkAdPlan(rec, 0);
        tick(5);
        waitFor(() -> YMmkvUtils.getInt("adPlayNumber", 0) == 1);
        assertNull(mmkv("aid"));
        assertTrue(rec.got.isEmpty());

        // Registration lets the pending check go on: key_is_gy is set, and one more second
        // delivers finish along with the four stored ids.
        register();
        waitFor(() -> YMmkvUtils.getBoolean("key_is_gy"));
        tick(1);
        assertEquals(List.of("finish"), rec.got);
        assertEquals(List.of("1790000000001", "adx_1001", "juliang", "biz_ldx"),
                List.of(mmkv("aid"), mmkv("adxId"), mmkv("platform"), mmkv("bizId")));
    }

    @Test
    public void ipRegionIsStoredPerChannelAndTrueWhenUnknown() {
        // On a non-official channel, initFid answers true within three seconds, and base_ip_region
        // later becomes "0" without a second callback.
        configs("other");
        Rec rec = new Rec();
        RemoteGateway.INSTANCE.initFid(rec);
        tick(3);
        assertEquals(List.of(true), rec.got);
        tick(5);
        waitFor(() -> "0".equals(mmkv("base_ip_region")));
        assertEquals(1, rec.got.size());

        // On the official channel the stored "0" gives false. After clearing it, the server
        // answers: true, with "1" stored. With the server down, the result is true and nothing is
        // stored: list true, false, true, true.
        configs("official");
        YMmkvUtils.set("fid", "fid_x");
        RemoteGateway.INSTANCE.initFid(rec);
        waitFor(() -> rec.got.size() == 2);
        YMmkvUtils.set("base_ip_region", null);
        RemoteGateway.INSTANCE.initFid(rec);
        waitFor(() -> rec.got.size() == 3);
        assertEquals("1", mmkv("base_ip_region"));

        YMmkvUtils.set("base_ip_region", null);
        down();
        RemoteGateway.INSTANCE.initFid(rec);
        waitFor(() -> rec.got.size() == 4);
        assertEquals(List.of(true, false, true, true), rec.got);
        assertNull(mmkv("base_ip_region"));
    }

    @Test
    public void reportedEventsAreFlushedOnceAndKeptWhileTheServerIsDown() throws InterruptedException {
        RemoteGateway.INSTANCE.initTracking();
        RemoteGateway.INSTANCE.reportPage("home");
        RemoteGateway.INSTANCE.reportClick("home", "ring", "play");
        // Two events and two flushes: the server must get exactly two events, so the second flush
        // resends nothing; the 300 ms pause gives a late duplicate time to appear.
        RemoteGateway.INSTANCE.flushTrackEvents();
        RemoteGateway.INSTANCE.flushTrackEvents();
        waitFor(() -> RemoteApi.receivedEvents().size() == 2);
        Thread.sleep(300);
        assertEquals(2, RemoteApi.receivedEvents().size());
        assertTrue(RemoteApi.receivedEvents().get(1).contains("\"sub_view\":\"play\""));

        down();
        RemoteGateway.INSTANCE.reportView("mine", "about");
        // With the server down, the flush fails and is logged under YSky, but the event is kept;
        // after up(), the first event received must be that kept view.
        RemoteGateway.INSTANCE.flushTrackEvents();
        waitFor(() -> ShadowLog.getLogsForTag("YSky").stream().anyMatch(l -> l.msg.startsWith("trackEvents ")));
        up();
        RemoteGateway.INSTANCE.flushTrackEvents();
        waitFor(() -> !RemoteApi.receivedEvents().isEmpty());
        assertTrue(RemoteApi.receivedEvents().get(0).contains("\"view\":\"about\""));
    }

    @Test
    public void applyRemoteSwitchSavesADecodablePayloadAndIgnoresABrokenOne() {
        // The data field is Base64 of the switch JSON; a decodable payload replaces switch_data,
        // while an undecodable one leaves the saved value untouched.
        String json = "{\"review_status\":2,\"ad_interval\":15}";
        RemoteGateway.INSTANCE.applyRemoteSwitch("{\"data\":\"" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\"}");
        String saved = mmkv("switch_data");
        assertEquals(15, new Gson().fromJson(saved, YLuckRelevantEntry.class).getAd_interval());
        RemoteGateway.INSTANCE.applyRemoteSwitch("{\"data\":\"not base64!\"}");
        assertEquals(saved, mmkv("switch_data"));
    }
}
