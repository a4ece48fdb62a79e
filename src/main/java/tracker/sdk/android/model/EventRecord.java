package tracker.sdk.android.model;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import tracker.sdk.android.codec.EncodedPayload;
import tracker.sdk.android.codec.PayloadReader;

/**
 * One tracked event. Times are in seconds; attributes are string values (the online record keeps
 * its trackTime and onlineTime here too).
 */
public class EventRecord extends EncodedPayload {

	public String eventId;

	public int startTime;

	public int endTime;

	public int eventTime;

	public int transmissionTime;

	public Map attributes;

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		// The form has no names or tags. This order must match readFrom exactly, or stored records
		// read back wrong.
		writeString(out, eventId);
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeInt(eventTime);
		out.writeInt(transmissionTime);
		writeMap(out, attributes);
	}

	@Override
	public void readFrom(PayloadReader reader) throws IOException {
		eventId = reader.readString();
		startTime = reader.readInt();
		endTime = reader.readInt();
		eventTime = reader.readInt();
		transmissionTime = reader.readInt();
		attributes = reader.readMap();
	}
}
