/*
 * Holds one process-wide map, shared by all code through a static field.
 */
package dataeye.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数缓存
 * */
public class ParamCache {

	public static Map cache = new HashMap();
}
