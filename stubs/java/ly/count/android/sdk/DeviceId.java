// Stand-in for the Countly SDK's DeviceId (no Countly server here): only its Type enum is used.
package ly.count.android.sdk;

public class DeviceId {
    public enum Type {
        DEVELOPER_SUPPLIED, OPEN_UDID, ADVERTISING_ID
    }
}
