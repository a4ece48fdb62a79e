/*
 * Turns a name from DeviceIdCollector.serviceNames into a TelephonyManager. Ordinary names go
 * straight to the Context lookup, while the SpreadDoubleSim marker is first translated through
 * PhoneFactory.getServiceName by reflection. Any failure yields null, which the collector skips.
 */
package device.ids;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.tracking.core.DebugLog;

import java.lang.reflect.Method;

public class TelephonyManagerFactory {

    /**
     * Must equal the marker in DeviceIdCollector.serviceNames, since this string selects the
     * reflective branch.
     */
    private static final String SPREAD_DOUBLE_SIM_SERVICE_NAME = "SpreadDoubleSim";

    public static TelephonyManager createTelephonyManager(Context context, String serviceName) {
        TelephonyManager tm = null;
        try {
            // Calling equals on serviceName means a null name throws, which the catch turns into
            // null.
            if (serviceName.equals(SPREAD_DOUBLE_SIM_SERVICE_NAME)) {
                Class PHONE_FACTORY_CLASS = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method getPhoneServiceNameMethod = PHONE_FACTORY_CLASS.getMethod("getServiceName", new Class[]{String.class, int.class});
                // The arguments ("phone", 1) ask PhoneFactory for the service name of the second
                // phone slot.
                String spreadDoubleSimServiceName = (String) getPhoneServiceNameMethod.invoke(PHONE_FACTORY_CLASS, new Object[]{"phone", Integer.valueOf(1)});
                tm = DeviceIdCollector.getTelephonyManager(context, spreadDoubleSimServiceName);
                DebugLog.logMessage("SPREAD_DOUBLE_SIM_SERVICE_NAME : " + spreadDoubleSimServiceName);
            } else {
                tm = DeviceIdCollector.getTelephonyManager(context, serviceName);
            }
        } catch (Exception e) {
            DebugLog.logMessage("Invoke TelephonyManagerFactory factory fail");
            return null;
        }
        return tm;
    }
}
