/*
 * Shared mutable instance that game code fills through setters and that ApiClient reads when it
 * builds request headers.
 */
package app.sdk;

/**
 * Process-wide holder of the game role's data and the channel; each field reads "unknown" or 0
 * until its setter runs.
 */
public class DeviceInfo {
  /**
   * Guards only the read of INSTANCE in getInstance; the getters and setters take no lock, so it
   * does not order field updates made on different threads.
   */
  public static final Object LOCK = new Object();
  public static DeviceInfo INSTANCE = new DeviceInfo();
  public String roleId = "unknown";
  public String roleName = "unknown";
  public int roleLevel = 0;
  /**
   * Sent on every request by ApiClient.addCommonHeaders as the acs-zone-id header.
   */
  public int zoneId = 0;
  public int mainBalance = 0;
  public String zoneName = "unknown";
  public String channel = "unknown";
  public String vipLevel = "unknown";

  public static final DeviceInfo getInstance() {
    synchronized (LOCK) {
      return INSTANCE;
    }
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public int getZoneId() {
    return zoneId;
  }

  public String getZoneName() {
    return zoneName;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
  }

  public int getRoleLevel() {
    return roleLevel;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setZoneId(int zoneId) {
    this.zoneId = zoneId;
  }

  public void setZoneName(String zoneName) {
    this.zoneName = zoneName;
  }

  public void setMainBalance(int mainBalance) {
    this.mainBalance = mainBalance;
  }

  public void setVipLevel(String vipLevel) {
    this.vipLevel = vipLevel;
  }

}
