/*
 * Builds an EventRecord from an event id, an optional count, a duration and string attributes, and
 * stamps its start and end with the current time in seconds. It then hands the record to
 * LogStorage, which queues it for storage. The two short forms call trackEventDetailed with count
 * 0 and duration 0, so they add no count or duration attribute.
 */
package app.tracking.core;

import android.text.TextUtils;

import dataeye.sdk.core.SdkCore;
import device.ids.NetworkUtil;
import tracker.sdk.android.model.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件统计
 */
public class EventTracker {

	/**
	 * 计数的事件记录
	 * 
	 * @param eventId
	 *            事件id
	 */
	public static void trackEvent(String eventId) {

		trackEventDetailed(eventId, 0, 0L, null);
	}

	/**
	 * 事件统计，count和duration大于0时写入事件属性
	 * 
	 * @param eventId
	 *            事件id
	 * @param count
	 *            数量
	 * @param duration
	 *            持续时间
	 * @param attributes
	 *            事件属性，值是字符串类型的
	 */
	public static void trackEventDetailed(String eventId, Integer count, Long duration,
			Map attributes) {

		if (TextUtils.isEmpty(eventId)) {
			DebugLog.log("Invoke DCEvent.onEvent() fail , eventId is null !");
			return;
		}

		EventRecord event = new EventRecord();
		event.eventId = NetworkUtil.formatEventId(eventId);
		event.startTime = NetworkUtil.currentTimeSeconds();
		event.endTime = NetworkUtil.currentTimeSeconds();
		
		Map map = new HashMap();
		if (attributes != null){
			// A non-null attributes map is used as is, so the count and duration keys are written
			// into the caller's own map.
			map = attributes;
		}
		// Example: count 3 adds _DES_Count "3"; count 0 adds nothing and only logs.
		if (count.intValue() > 0) {
			map.put("_DES_Count", count.toString() + "");
		} else {
			DebugLog.logMessage("Invoke Event msg, count < 0 ");
		}
		if (duration > 0){
			map.put("_DES_Duration", duration.toString() + "");
		} else {
			DebugLog.logMessage("Invoke Event msg, duration < 0 ");
		}
		event.attributes = map;
		DebugLog.logMessage("EventHelper eventId:" + event.eventId + "; event:" + event.attributes.toString());

		DebugLog.logMessage("SdkFactory.getContext():" + SdkCore.getAppContext());

		LogStorage.getInstance().saveAgenda(
				SdkCore.getAppContext(), event);
	}

	/**
	 * 事件统计，属性没有count
	 * 
	 * @param eventId
	 *            事件id
	 * @param attributes
	 *            事件属性
	 */
	public static void trackEventWithParams(String eventId, Map attributes) {

		trackEventDetailed(eventId, 0, 0L, attributes);
	}
}
