/*
 * Sets the static platform to the short code of the first known engine class that loads, or leaves
 * ADR when none does.
 */
package dataeye.sdk;

import dataeye.sdk.core.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 探测当前使用SDK的平台名称
 */
public class PlatformDetector {
	
	/**
	 * 平台名称
	 */
	public static String platform = "ADR";
		
	public void detectPlatform() {
		String detectedPlatform = "ADR";
		Map<String ,String> map = new HashMap<String, String>();
		map.put("org.cocos2d.lib.Cocos2dxActivity", "COC");
		map.put("com.unity3d.player.UnityPlayer", "U3D");
		map.put("com.adobe.fre.FREObject", "FRE");
		// HashMap order is unspecified, so if several engine classes are present, which code wins
		// is not fixed.
		Iterator<Map.Entry<String, String>> iteror = map.entrySet().iterator();
		while(iteror.hasNext()){
			Map.Entry<String, String> entry = iteror.next();
			String className = entry.getKey();
			String plat = entry.getValue();
			Class<?> clazz = SdkConfig.loadClass(className);
			if(clazz != null){
				detectedPlatform = plat;
				break;
			}
			
		}
		
		platform = detectedPlatform;
	}
}
