/*
 * Gathers the phone's IMEI and IMSI values from every telephony source it can reach and turns them
 * into a deduplicated list. getDeviceIds and getSubscriberIds first ask each name in serviceNames
 * for a TelephonyManager through TelephonyManagerFactory. They then add the results of four
 * reflection-based helpers that try dual-SIM APIs, each of which returns null when its API is
 * absent or fails. isValidId, isPlausibleId and the character checks decide which strings count as
 * identifiers. The small lookup methods near the end wrap Context.getSystemService and serve the
 * helpers, the factory and the operator queries.
 */
package device.ids;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.tracking.core.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceIdCollector {

    //获取多个IMEI, 双卡手机时，有多个imei
    public static List getDeviceIds(Context context){
        // The permission check applies only when the context is an Activity; any other context
        // goes straight to the lookups, and a denied permission returns null rather than an empty
        // list.
        if (context instanceof  Activity) {
            Activity activity = (Activity) context;
            if (!PermissionUtil.canReadPhoneState(activity)) {
                return null;
            }
        }

        // The HashMap is used as a set: its keys remove duplicates that several sources report for
        // the same SIM, and its values are ignored. Its iteration order is not the order in which
        // the sources were tried.
        Map map = new HashMap();
        List deviceImeis = new ArrayList();
        // An exception from any service stops this loop, but the helper lookups below still run,
        // so one failing service name does not lose the other sources.
        try{
            for(String serviceName: serviceNames){
                TelephonyManager tm = TelephonyManagerFactory.createTelephonyManager(context,serviceName);
                if(tm != null){
                    String deviceId = tm.getDeviceId();
                    // Only non-null ids that pass isValidId after trimming are kept: 11 to 19
                    // characters, all digits, and not one repeated character. The untrimmed string
                    // is what gets stored.
                    if(deviceId != null && isValidId(deviceId.trim())){
                        deviceImeis.add(deviceId);
                    }
                }
            }
        }catch(Exception e){
            DebugLog.log("Get Imeis exception!");
        }

        // Each helper returns null when its API is missing or throws, and otherwise a list of zero
        // to two ids that already passed isValidId, so only the null and empty checks are needed
        // here.
        List qualcommIds = getMsimIds(context, ID_TYPE_IMEI);
        if(qualcommIds != null && qualcommIds.size() > 0){
            deviceImeis.addAll(qualcommIds);
        }
        List mtkIds = getMtkIds(context, ID_TYPE_IMEI);
        if(mtkIds != null && mtkIds.size() > 0){
            deviceImeis.addAll(mtkIds);
        }
        List mtkPhoneIds = getMtkPhoneIds(context,ID_TYPE_IMEI);
        if(mtkPhoneIds != null && mtkPhoneIds.size() > 0){
            deviceImeis.addAll(mtkPhoneIds);
        }
        List androidIds = getAndroidDoubleSimIds(context, ID_TYPE_IMEI);
        if(androidIds != null && androidIds.size() > 0){
            deviceImeis.addAll(androidIds);
        }

        if(deviceImeis.size() > 0) {
            for (Iterator iterator = deviceImeis.iterator(); iterator.hasNext(); ) {
                String imie = (String) iterator.next();
                map.put(imie, "");
            }
        }

        List lengthValidImeis = new ArrayList();
        List lengthInvalidImeis = new ArrayList();

        //多个imei时，优先返回长度为15的imei，没有时返回其他长度的imei
        if(map.size() > 1){
            for(Iterator imeiIterator = map.keySet().iterator(); imeiIterator.hasNext();){
                String imeiItem = (String) imeiIterator.next();
                if(imeiItem.length() == 15){
                    lengthValidImeis.add(imeiItem);
                }else{
                    lengthInvalidImeis.add(imeiItem);
                }
            }
        }else{
            // With zero or one id no length preference applies: a single 14-character id is still
            // returned, and an empty map leads to null below.
            for(Iterator imeiIterator = map.keySet().iterator(); imeiIterator.hasNext();){
                String imei = (String) imeiIterator.next();
                lengthInvalidImeis.add(imei);
            }
        }

        if(lengthValidImeis.size() > 0){
            return lengthValidImeis;
        }else if(lengthInvalidImeis.size() > 0){
            return lengthInvalidImeis;
        }else{
            return null;
        }

    }


    //获取多个IMSI, 双卡手机时，有多个imsi
    public static List getSubscriberIds(Context context){

        // The same Activity-only permission gate as in getDeviceIds.
        if (context instanceof  Activity) {
            Activity activity = (Activity) context;
            if (!PermissionUtil.canReadPhoneState(activity)) {
                return null;
            }
        }

        Map map = new HashMap();
        List deviceImsis = new ArrayList();
        try{
            for(String serviceName: serviceNames){
                TelephonyManager tm = TelephonyManagerFactory.createTelephonyManager(context,serviceName);
                if(tm != null){
                    String subscriberId = tm.getSubscriberId();
                    // This loop accepts any 11 to 19 character string that is not one repeated
                    // character, so non-digit IMSIs are kept here; the helper results below have
                    // already passed the stricter isValidId.
                    if(subscriberId != null && isPlausibleId(subscriberId.trim())){
                        deviceImsis.add(subscriberId);
                    }
                }
            }
        }catch(Exception e){

        }

        // Failures in the service loop above are swallowed without logging; these helper lookups
        // still follow.
        List qualcommIds = getMsimIds(context, ID_TYPE_IMSI);
        if(qualcommIds != null && qualcommIds.size() > 0){
            deviceImsis.addAll(qualcommIds);
        }

        List mtkIds = getMtkIds(context, ID_TYPE_IMSI);
        if(mtkIds != null && mtkIds.size() > 0 ){
            deviceImsis.addAll(mtkIds);
        }
        List mtkPhoneIds = getMtkPhoneIds(context, ID_TYPE_IMSI);
        if(mtkPhoneIds != null && mtkPhoneIds.size() > 0 ){
            deviceImsis.addAll(mtkPhoneIds);
        }

        List androidIds = getAndroidDoubleSimIds(context, ID_TYPE_IMSI);
        if(androidIds != null && androidIds.size() > 0){
            deviceImsis.addAll(androidIds);
        }

        if(deviceImsis.size() > 0) {
            for (Iterator iterator = deviceImsis.iterator(); iterator.hasNext(); ) {
                String imsi = (String) iterator.next();
                // The plausibility check is repeated on the merged list so that every source
                // passes the same rule before deduplication.
                if (null != imsi && isPlausibleId(imsi.trim())) {
                    map.put(imsi, "");
                }
            }
        }

        // Unlike getDeviceIds, the result is never null: when nothing is found an empty list is
        // returned, and there is no preference by length.
        List imsiList = new ArrayList();
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();){
            String imsi = (String)iterator.next();
            imsiList.add(imsi);
        }

        return imsiList;
    }

    /**
     * 是否是长度满足要求的IMEI或IMSI
     * @param id deviceId或者subscriberId
     * @return
     */
    public static Boolean isPlausibleId(String id) {
        if( null == id){
            return false;
        }
        Integer len = id.length();
        // Length is taken before trimming while the repeated-character test uses the trimmed text;
        // the bounds are exclusive, so 11 to 19 characters pass. Example: fifteen '0' characters
        // fail because they are all the same.
        if (len > 10 && len < 20 && !isAllSameChar(id.trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是合法的IMEI
     * @param id deviceId或者subscriberId
     * @return
     */
    public static Boolean isValidId(String id) {
        // There is no null check, so the caller must pass a non-null string; an empty string fails
        // the length test.
        Integer len = id.length();
        boolean flag = len > 10 && len < 20 && !isAllSameChar(id.trim()) && isAllDigits(id);
        return flag;
    }

    /**
     * 是否都是数字
     * @param id deviceId或者subscriberId
     * @return
     */
    public static Boolean isAllDigits(String id) {
        boolean flag = true;
        // Only ASCII '0' to '9' count; an empty string returns true because the loop never runs.
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 是否都是同一个字符
     * @param id deviceId或者subscriberId
     * @return
     */
    public static Boolean isAllSameChar(String id) {
        boolean isSameChar = true;

        if (null == id) {
            return false;
        }

        // An empty string returns true because no character can differ from the default sample,
        // which is why callers pair this with a length check.
        char sampleChar = '0';
        if (id.length() > 0) {
            sampleChar = id.charAt(0);
        }
        for (int i = 0; i < id.length(); i++) {
            if (sampleChar != id.charAt(i)) {
                isSameChar = false;
                break;
            }
        }
        return isSameChar;
    }

    //高通双卡imei获取
    public static List getMsimIds(Context context, int idType){
        try{
            // Class.forName throws when the device lacks MSimTelephonyManager, and the catch turns
            // that into a null result.
            Class msimTelephonyMgrClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object msimTelephonyManager = context.getSystemService("phone_msim");
            if(null == msimTelephonyManager){
                return null;
            }
            // Both ids start empty, so an idType other than the two constants leaves them failing
            // isValidId and yields an empty list.
            String deviceId1 = "";
            String deviceId2 = "";
            if(idType == ID_TYPE_IMEI) {
                Method getDeviceIdMethod =
                        msimTelephonyMgrClass.getMethod("getDeviceId", new Class[]{Integer.TYPE});
                // Slots 0 and 1 are queried; a null return makes trim() throw, so one empty slot
                // makes the whole helper return null instead of a list with the other id.
                deviceId1 = ((String) getDeviceIdMethod.invoke(msimTelephonyManager,
                        new Object[]{Integer.valueOf(0)})).trim();
                deviceId2 = ((String) getDeviceIdMethod.invoke(msimTelephonyManager,
                        new Object[]{Integer.valueOf(1)})).trim();
            }else if(idType == ID_TYPE_IMSI){
                Method getSubscriberIdMethod =
                        msimTelephonyMgrClass.getMethod("getSubscriberId", new Class[]{Integer.TYPE});
                deviceId1 = ((String) getSubscriberIdMethod.invoke(msimTelephonyManager,
                        new Object[]{Integer.valueOf(0)})).trim();
                deviceId2 = ((String) getSubscriberIdMethod.invoke(msimTelephonyManager,
                        new Object[]{Integer.valueOf(1)})).trim();
            }
            List imeis = new ArrayList();
            if (isValidId(deviceId1)){
                imeis.add(deviceId1);
            }

            if(isValidId(deviceId2)){
                imeis.add(deviceId2);
            }
            return imeis;
        }catch(Exception e){
            DebugLog.logMessage("get imei list fail on Qualcomm Double Simcard!");
            return null;
        }
    }

    // Android标准双卡手机
    public static List getAndroidDoubleSimIds(Context context, int idType){
        try {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (null == tm) {
                return null;
            }

            // Slot ids default to 0 and 1 and are replaced by PhoneConstants.SIM_ID_1 and SIM_ID_2
            // when those fields can be read. The inner catch keeps the defaults, while a missing
            // PhoneConstants class ends in the outer catch.
            Integer sim1 = 0;
            Integer sim2 = 1;
            Class phoneConstantsClass = Class.forName("com.android.internal.telephony.PhoneConstants");
            try {
                Field Sim1IdField = phoneConstantsClass.getField("SIM_ID_1");
                Sim1IdField.setAccessible(true);
                sim1 = (Integer) Sim1IdField.get(null);

                Field Sim2IdField = phoneConstantsClass.getField("SIM_ID_2");
                Sim2IdField.setAccessible(true);
                sim2 = (Integer) Sim2IdField.get(null);
            }catch(Exception e){
                sim1 = 0;
                sim2 = 1;
            }

            String id1 = "";
            String id2 = "";
            if(idType == ID_TYPE_IMEI){
                Class phoneClazz = TelephonyManager.class;
                Class[] getSubscriberIdClassParameters;
                getSubscriberIdClassParameters = new Class[]{
                        int.class
                };
                // Uses the getDeviceId(int) overload; getDeclaredMethod throws when
                // TelephonyManager does not declare it, and the helper then returns null.
                Method getDeviceIdMethod = phoneClazz.getDeclaredMethod("getDeviceId",getSubscriberIdClassParameters);
                id1 = ((String)getDeviceIdMethod.invoke(tm,sim1)).trim();
                id2 = ((String)getDeviceIdMethod.invoke(tm,sim2)).trim();
            }else if(idType == ID_TYPE_IMSI){
                Class phoneClazz = TelephonyManager.class;
                Class[] getSubscriberIdClassParameters;
                getSubscriberIdClassParameters = new Class[]{
                        int.class
                };

                String methodName = "getSubscriberId";
                Method getSubscriberIdMethod = phoneClazz.getDeclaredMethod(methodName, getSubscriberIdClassParameters);
                id1 = ((String)getSubscriberIdMethod.invoke(tm,sim1)).trim();
                id2 = ((String)getSubscriberIdMethod.invoke(tm,sim2)).trim();
            }

            List ids = new ArrayList();
            if (isValidId(id1)){
                ids.add(id1);
            }

            if (isValidId(id2)){
                ids.add(id2);
            }
            return ids;
        } catch (Exception e) {
            DebugLog.logMessage("get imei list fail on Android Double Simcard!");
            return null;
        }

    }

    // mtk双卡手机imei获取（Gemini方法）
    public static List getMtkIds(Context context, int idType){
        try {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (null == tm) {
                return null;
            }

            Integer sim1 = 0;
            Integer sim2 = 1;
            // A missing Phone class ends the lookup, while missing GEMINI_SIM fields only fall
            // back to slots 0 and 1.
            Class phoneClazz = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field Sim1IdField = phoneClazz.getField("GEMINI_SIM_1");
                Sim1IdField.setAccessible(true);
                sim1 = (Integer) Sim1IdField.get(null);

                Field Sim2IdField = phoneClazz.getField("GEMINI_SIM_2");
                Sim2IdField.setAccessible(true);
                sim2 = (Integer) Sim2IdField.get(null);
            }catch(Exception e){
                sim1 = 0;
                sim2 = 1;
            }
            String id1 = "";
            String id2 = "";
            // An idType other than IMEI or IMSI leaves the method name empty, so getDeclaredMethod
            // throws and the helper returns null.
            String methodName = "";
            if(idType == ID_TYPE_IMEI){
                methodName = "getDeviceIdGemini";
            }else if(idType == ID_TYPE_IMSI){
                methodName = "getSubscriberIdGemini";
            }
            Method getDeviceIdMethod = TelephonyManager.class.getDeclaredMethod(methodName,new Class[]{int.class});
            id1 = ((String)getDeviceIdMethod.invoke(tm,sim1)).trim();
            id2 = ((String)getDeviceIdMethod.invoke(tm,sim2)).trim();

            List ids = new ArrayList();
            if (isValidId(id1)){
                ids.add(id1);
            }

            if(isValidId(id2)){
                ids.add(id2);
            }

            return ids;
        }catch(Exception e){
            DebugLog.logMessage("get imei list fail on mtk!");
            return null;
        }
    }

    // mtk双卡手机imei获取（TelephonyManager.getDefault）
    public static List getMtkPhoneIds(Context context, int idType){
        try {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (null == tm) {
                return null;
            }


            Integer sim1 = 0;
            Integer sim2 = 1;

            Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field Sim1IdField = phoneClass.getField("GEMINI_SIM_1");
                Sim1IdField.setAccessible(true);
                sim1 = (Integer) Sim1IdField.get(null);

                Field Sim2IdField = phoneClass.getField("GEMINI_SIM_2");
                Sim2IdField.setAccessible(true);
                sim2 = (Integer) Sim2IdField.get(null);
            }catch(Exception e){
                sim1 = 0;
                sim2 = 1;
            }

            Class phoneClazz = TelephonyManager.class;
            // getDefault(int) is called with each slot id to obtain one TelephonyManager per SIM;
            // a null manager or null id makes the calls below throw, which the catch reports as
            // null.
            Method getDefaultMethod = phoneClazz.getMethod("getDefault", new Class[]{int.class});
            TelephonyManager sim1Tm = (TelephonyManager)getDefaultMethod.invoke(tm, sim1);
            TelephonyManager sim2Tm = (TelephonyManager)getDefaultMethod.invoke(tm, sim2);
            String imei1 = "";
            String imei2 = "";
            if(idType == ID_TYPE_IMEI){
                imei1 = sim1Tm.getDeviceId().trim();
                imei2 = sim2Tm.getDeviceId().trim();
            }else if(idType == ID_TYPE_IMSI){
                imei1 = sim1Tm.getSubscriberId().trim();
                imei2 = sim2Tm.getSubscriberId().trim();
            }
            List ids = new ArrayList();


            if (isValidId(imei1)){
                ids.add(imei1);
            }

            if(isValidId(imei2)){
                ids.add(imei2);
            }
            return ids;
        }catch(Exception e){
            DebugLog.logMessage("get imei list fail on mtk!");
        }
        // Reached only after an exception, since the success path returns inside the try.
        return null;
    }



    /**
     * A marker rather than a service name; TelephonyManagerFactory resolves it to the name
     * PhoneFactory reports for phone slot 1.
     */
    private static final String SPREAD_DOUBLE_SIM_SERVICE_NAME = "SpreadDoubleSim";


    //依次尝试获取的telephony服务名
    public static String[] serviceNames = {"phone", "phone1", "phone2", SPREAD_DOUBLE_SIM_SERVICE_NAME};

    /**
     * Returns null for a null context or when the named service is missing or is not a
     * TelephonyManager, so callers need only a null check.
     */
    public static TelephonyManager getTelephonyService(Context context, String serviceName) {
        if (context == null) {
            return null;
        }
        Object localObject = context.getSystemService(serviceName);
        if ((localObject instanceof TelephonyManager)) {
            return (TelephonyManager) localObject;
        }
        return null;
    }

    public static TelephonyManager getDefaultTelephonyManager(Context context) {
        // The plain "phone" service is the manager every reflection helper and both operator
        // lookups start from.
        return getTelephonyService(context, "phone");
    }

    public static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        return getTelephonyService(context, serviceName);
    }

    /**
     * Selectors for the helpers: 0 asks for device ids, 1 for subscriber ids.
     */
    private static final int ID_TYPE_IMEI = 0;
    private static final int ID_TYPE_IMSI = 1;

    //获取mobile Operator
    public static String getSimOperator(Context context){
        // An empty string, not null, signals that no telephony manager is available; otherwise the
        // manager's value is returned as is.
        TelephonyManager tm = DeviceIdCollector.getDefaultTelephonyManager(context);
        if(null == tm){
            return "";
        }else{
            return tm.getSimOperator();
        }
    }

    //获取mobile Operator name
    public static String getNetworkOperatorName(Context context){
        // Same empty-string fallback as getSimOperator, but reading the network operator's name.
        TelephonyManager tm = DeviceIdCollector.getDefaultTelephonyManager(context);
        if(null == tm){
            return "";
        }else{
            return tm.getNetworkOperatorName();
        } 
    }


}
