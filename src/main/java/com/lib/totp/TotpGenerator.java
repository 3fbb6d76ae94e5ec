package com.lib.totp;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238, HMAC-SHA1, 6 digits) from a Base32 secret key. The
 * time used is the server's: the device clock less timeDiff seconds (timeDiff being how far the
 * device runs ahead of the server). The time step is 30 seconds unless the caller gives one.
 */
public class TotpGenerator {

	private static final int DEFAULT_STEP = 30;
	private static final int DIGITS = 6;
	private static final int[] POWERS = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

	private final int step;
	private final String secretKey;
	private final long timeDiff;

	public TotpGenerator(String secretKey, long timeDiff) {
		this(DEFAULT_STEP, secretKey, timeDiff);
	}

	public TotpGenerator(int step, String secretKey, long timeDiff) {
		this.step = step;
		this.secretKey = secretKey;
		this.timeDiff = timeDiff;
	}

	/**
	 * The 6-digit code for the current time step, with leading zeros; "" when the secret key is
	 * no Base32 key.
	 */
	public String getCode() {
		long seconds = System.currentTimeMillis() / 1000 - timeDiff;
		return generate(seconds / step);
	}

	/**
	 * Same code as getCode, for callers that give their own step.
	 */
	public String getCode2() {
		return getCode();
	}

	private String generate(long counter) {
		try {
			byte[] key = Base32String.decode(secretKey);
			byte[] msg = new byte[8];
			for (int i = 7; i >= 0; i--) {
				msg[i] = (byte) (counter & 0xFF);
				counter >>= 8;
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] hash = mac.doFinal(msg);

			// Dynamic truncation (RFC 4226 section 5.3).
			int offset = hash[hash.length - 1] & 0x0F;
			int binary = ((hash[offset] & 0x7F) << 24)
					| ((hash[offset + 1] & 0xFF) << 16)
					| ((hash[offset + 2] & 0xFF) << 8)
					| (hash[offset + 3] & 0xFF);
			int otp = binary % POWERS[DIGITS];
			String code = Integer.toString(otp);
			while (code.length() < DIGITS)
				code = "0" + code;
			return code;
		} catch (Exception e) {
			return "";
		}
	}
}
