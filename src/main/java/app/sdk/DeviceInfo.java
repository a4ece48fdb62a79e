package app.sdk;

/**
 * Process-wide holder of device and build facts; each field reads "unknown" or 0 until its setter
 * runs.
 */
public class DeviceInfo {
  public static final Object LOCK = new Object();
  public static DeviceInfo INSTANCE = new DeviceInfo();
  public String versionName = "unknown";
  public String deviceId = "unknown";
  public int versionCode = 0;
  public int screenWidth = 0;
  public int screenHeight = 0;
  public String locale = "unknown";
  public String channel = "unknown";
  public String deviceModel = "unknown";

  /**
   * The instance is created when the class loads, so the lock only guards the read.
   */
  public static final DeviceInfo getInstance() {
    synchronized (LOCK) {
      return INSTANCE;
    }
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  public String getLocale() {
    return locale;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }

  public void setDeviceModel(String model) {
    this.deviceModel = model;
  }

}
