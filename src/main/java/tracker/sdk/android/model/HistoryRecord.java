/*
 * Serializes one upload's app, device and event data to a stream and reads it back in the same
 * order: five strings, the device map, then an event count followed by each EventRecord's own
 * encoding. readFrom must consume the fields in exactly the order writeTo emits them, or every
 * later field is misread.
 */
package tracker.sdk.android.model;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tracker.sdk.android.codec.EncodedPayload;
import tracker.sdk.android.codec.PayloadReader;

/**
 * What one upload sends: the app and device, and the events (stored ones and the online record).
 * A failed upload keeps it whole in dataeye_history_log.
 */
public class HistoryRecord extends EncodedPayload {

	public String appId;

	public String channelId;

	public String appVersion;

	public String sdkVersion;

	public String uid;

	public Map deviceParams;

	public List events;

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		writeString(out, appId);
		writeString(out, channelId);
		writeString(out, appVersion);
		writeString(out, sdkVersion);
		writeString(out, uid);
		writeMap(out, deviceParams);
		// A null list is written as count -1, so readFrom restores null rather than an empty list.
		if (events == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(events.size());
		// Every element must be an EventRecord; any other element type fails the cast partway
		// through the stream.
		for (int i = 0; i < events.size(); i++) {
			((EventRecord) events.get(i)).writeTo(out);
		}
	}

	@Override
	public void readFrom(PayloadReader reader) throws IOException {
		appId = reader.readString();
		channelId = reader.readString();
		appVersion = reader.readString();
		sdkVersion = reader.readString();
		uid = reader.readString();
		deviceParams = reader.readMap();
		int count = reader.readLength();
		// A negative count gives null events and the loop never runs; zero gives an empty list,
		// and two gives two records read back to back.
		events = count < 0 ? null : new ArrayList();
		for (int i = 0; i < count; i++) {
			EventRecord event = new EventRecord();
			event.readFrom(reader);
			events.add(event);
		}
	}
}
