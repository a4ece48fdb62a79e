/*
 * Supplies one string value on demand to whoever holds the provider.
 */
package app.tracking.core;

/**
 * 获取数据的接口
 */
public interface ValueProvider {

	public String getValue();
}
