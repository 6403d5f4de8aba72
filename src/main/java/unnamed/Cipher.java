package unnamed;

/*
 * RC4 (the JDK's "ARCFOUR"): every encrypt/decrypt call starts from the key's fresh state,
 * as the JDK cipher does after each doFinal. decode() reads the Base64 key text of the init data.
 */
public final class Cipher {
	private final byte[] key;

	public Cipher(byte[] key) {
		this.key = key;
	}

	public final byte[] encrypt(byte[] data) {
		int[] state = new int[256];
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + state[i] + key[i % key.length]) & 0xFF;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		byte[] result = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + state[i]) & 0xFF;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
			result[n] = (byte)(data[n] ^ state[(state[i] + state[j]) & 0xFF]);
		}
		return result;
	}

	public final byte[] decrypt(byte[] data) {
		return encrypt(data);
	}

	public static byte[] decode(String text) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		byte[] buffer = new byte[text.length() * 3 / 4];
		int count = 0;
		int bits = 0;
		int value = 0;
		for (int i = 0; i < text.length(); i++) {
			int digit = alphabet.indexOf(text.charAt(i));
			if (digit >= 0) {
				value = (value << 6) | digit;
				bits += 6;
				if (bits >= 8) {
					bits -= 8;
					buffer[count++] = (byte)(value >> bits);
				}
			}
		}
		byte[] result = new byte[count];
		System.arraycopy(buffer, 0, result, 0, count);
		return result;
	}
}
