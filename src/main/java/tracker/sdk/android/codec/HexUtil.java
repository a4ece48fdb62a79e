package tracker.sdk.android.codec;

/**
 * Hex text of encoded records, as they are kept in the tracking database.
 */
public class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String toHex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask comes after the shift because the byte is sign-extended: 0xAB >> 4 is
			// 0xFFFFFFFA, and & 0x0f gives 'a'.
			chars[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = DIGITS[data[i] & 0x0f];
		}
		return new String(chars);
	}

	public static byte[] fromHex(String hex) {
		// A trailing odd digit is dropped. Pairs may use either case.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
