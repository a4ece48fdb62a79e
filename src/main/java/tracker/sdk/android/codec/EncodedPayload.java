package tracker.sdk.android.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * A record in the "dataeye-binary-data" form: big-endian ints and strings as a length (-1 for null)
 * followed by UTF-8 bytes; a map is its size (-1 for null) followed by key and value strings.
 * PayloadReader reads the same form back.
 */
public abstract class EncodedPayload {

	public abstract void writeTo(DataOutputStream out) throws IOException;

	public abstract void readFrom(PayloadReader reader) throws IOException;

	public byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeTo(new DataOutputStream(bytes));
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public static void writeString(DataOutputStream out, String value) throws IOException {
		if (value == null) {
			// -1 keeps null apart from "", which is written as 0 with no bytes.
			out.writeInt(-1);
			return;
		}
		// The length counts UTF-8 bytes, not chars: "é" is written as 2 followed by two bytes.
		byte[] data = value.getBytes("UTF-8");
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * Keys and values are written as strings, whatever type the caller put in.
	 */
	public static void writeMap(DataOutputStream out, Map map) throws IOException {
		if (map == null) {
			out.writeInt(-1);
			return;
		}
		// Entries go out in the map's iteration order. PayloadReader puts them back into a
		// HashMap, so the order is not kept.
		out.writeInt(map.size());
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Different keys with the same toString text read back as one entry, and the later
			// value wins.
			writeString(out, entry.getKey() == null ? null : entry.getKey().toString());
			writeString(out, entry.getValue() == null ? null : entry.getValue().toString());
		}
	}
}
