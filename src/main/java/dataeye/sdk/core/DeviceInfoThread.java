/*
 * Fills the remaining fields of the shared SdkConfig.deviceInfo on its own thread.
 */
package dataeye.sdk.core;

import android.content.Context;

import device.ids.DeviceInfo;
import tracker.sdk.android.agent.core.util.DeviceUtil;

/**
 * 获取设备信息线程
 */
public class DeviceInfoThread extends Thread {

	public final Context appContext;

	public DeviceInfoThread(Context context) {
		this.appContext = context;
	}

	@Override
	public void run() {
		// deviceInfo must already be set; collectDeviceInfo assigns it before starting this
		// thread. Code reading it meanwhile can see these fields not yet filled.
		SdkConfig.deviceInfo.deviceId = DeviceUtil.getDeviceId();
		SdkConfig.deviceInfo.serial = DeviceUtil.getSerial();
		SdkConfig.deviceInfo.cpuInfo = DeviceUtil.getCpuInfo();
		SdkConfig.deviceInfo.bssid = DeviceUtil.getBssid();
		SdkConfig.deviceInfo.product = DeviceUtil.getProduct();
		SdkConfig.deviceInfo.networkType = DeviceInfo.getNetworkType(appContext);

		SdkConfig.deviceInfo.operator = DeviceUtil.getOperator(appContext);

		SdkConfig.deviceInfo.wifiMac = DeviceUtil.getWifiMac();

		SdkConfig.deviceInfo.androidId = DeviceInfo.getAndroidId(appContext);
	}

}
