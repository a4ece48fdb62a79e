package app.tracking.core;

import java.util.Map;

/**
 * 参数提供者
 */
public interface ParamsProvider {

	/**
	 * 获取数据事件参数
	 * */
	public Map getParams();
}
