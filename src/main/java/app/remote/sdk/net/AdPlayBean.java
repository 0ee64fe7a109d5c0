/*
 * A plain holder that Gson fills from the getAdPlay reply. It has getters only, so its fields are
 * set by reflection and stay null when the JSON lacks them.
 */
package app.remote.sdk.net;

// getAdPlay's data: the ad plan (attribution result) the device was matched to.
public class AdPlayBean {
    private String aid;
    private String aidName;
    private String adxId;
    private String platform;
    private String bizId;

    public String getAid() {
        return aid;
    }

    public String getAidName() {
        return aidName;
    }

    public String getAdxId() {
        return adxId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getBizId() {
        return bizId;
    }
}
