package tracker.sdk.android.agent.core.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts for DeviceInfoThread that device.ids.DeviceInfo does not give: build fields, the CPU,
 * the Wi-Fi interface and the gateway read from /proc and /sys, and the network operator. A fact
 * that can't be read is "".
 */
public class DeviceUtil {

	public static String getDeviceId() {
		return Build.DEVICE;
	}

	public static String getSerial() {
		return Build.SERIAL;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	/**
	 * The "Hardware" or "model name" line of /proc/cpuinfo.
	 */
	public static String getCpuInfo() {
		String line;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			while ((line = reader.readLine()) != null) {
				// The first matching line wins. Text after the first colon is trimmed; a line with
				// no colon gives the whole trimmed line, since indexOf is -1 and the substring
				// starts at 0.
				if (line.startsWith("Hardware") || line.startsWith("model name")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
		} finally {
			close(reader);
		}
		return "";
	}

	/**
	 * Hardware address of the access point: the first entry of the ARP table on wlan0.
	 */
	public static String getBssid() {
		String line;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/arp"));
			while ((line = reader.readLine()) != null) {
				// Rows are IP address, HW type, Flags, HW address, Mask, Device. The header row
				// splits into more words, but its sixth word is "HW", so it never matches.
				String[] columns = line.trim().split("\\s+");
				if (columns.length >= 6 && "wlan0".equals(columns[5])) {
					return columns[3];
				}
			}
		} catch (Exception e) {
		} finally {
			close(reader);
		}
		return "";
	}

	public static String getWifiMac() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
			String line = reader.readLine();
			// A missing interface file gives "", the same as an empty one.
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		} finally {
			close(reader);
		}
	}

	/**
	 * MCC and MNC of the registered network, as in "46000".
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception from the service lookup gives "" instead of failing the caller.
			return tm == null ? "" : tm.getNetworkOperator();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Close errors are swallowed, so they never replace the value being returned.
	 */
	public static void close(BufferedReader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
		}
	}
}
