package tracker.sdk.android.model;

/**
 * The device as SdkConfig.collectDeviceInfo and DeviceInfoThread fill it in.
 */
public class DeviceInfo {

	public String mac;

	public String imei;

	public String imei2;

	public String deviceId;

	public String serial;

	public String cpuInfo;

	public String bssid;

	public String product;

	public String networkType;

	public String operator;

	public String wifiMac;

	public String androidId;

	/**
	 * Coordinates are kept as text, like every other field.
	 */
	public String longitude;

	public String latitude;
}
