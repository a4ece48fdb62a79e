package tracker.sdk.android.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the form that EncodedPayload writes. Data that ends early or holds a length that does not
 * fit throws an IOException.
 */
public class PayloadReader {

	public final DataInputStream in;

	public PayloadReader(byte[] data) {
		this.in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public String readString() throws IOException {
		int length = readLength();
		if (length < 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	public HashMap readMap() throws IOException {
		int count = readLength();
		if (count < 0) {
			return null;
		}
		HashMap map = new HashMap();
		for (int i = 0; i < count; i++) {
			// Keys that repeat keep the last value read.
			String key = readString();
			map.put(key, readString());
		}
		return map;
	}

	/**
	 * A length or count: -1 stands for null, anything past the bytes left is an error.
	 */
	public int readLength() throws IOException {
		int length = in.readInt();
		// A ByteArrayInputStream reports exactly the bytes left. A huge length from bad data fails
		// here, before any array is allocated.
		if (length < -1 || length > in.available()) {
			throw new IOException("bad length " + length);
		}
		return length;
	}
}
