package ish.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Password hashing and random codes.
 * <p>
 * A password is stored as "SHA-256$&lt;iterations&gt;$&lt;salt&gt;$&lt;hash&gt;" (salt and hash in Base64): the hash
 * is SHA-256 over the salt and the UTF-8 password, applied again to its own result the given number of times. The
 * salt is random, so the same password gives a different string each time; {@link #checkPassword(String, String)}
 * verifies a password against a stored string.
 */
public final class SecurityUtil {

	private static final String ALGORITHM = "SHA-256";
	private static final int ITERATIONS = 1000;
	private static final int SALT_LENGTH = 16;

	/** letters and digits that can't be mistaken for one another (no 0/O, 1/I/L) */
	private static final String CODE_CHARACTERS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

	private static final SecureRandom random = new SecureRandom();

	private SecurityUtil() {
	}

	/**
	 * @return the string to store for the password, with a new random salt; null for a null password
	 */
	public static String hashPassword(String password) throws UnsupportedEncodingException {
		if (password == null) {
			return null;
		}
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		Base64.Encoder base64 = Base64.getEncoder();
		return ALGORITHM + "$" + ITERATIONS + "$" + base64.encodeToString(salt) + "$" + base64.encodeToString(hash(password, salt, ITERATIONS));
	}

	/**
	 * @param password the password given
	 * @param stored the string {@link #hashPassword(String)} made for the true password
	 * @return true if they match
	 */
	public static boolean checkPassword(String password, String stored) {
		if (password == null || stored == null) {
			return false;
		}
		// Expects algorithm, iterations, salt and hash. Any other shape fails the check rather
		// than throwing.
		String[] parts = stored.split("\\$");
		if (parts.length != 4 || !ALGORITHM.equals(parts[0])) {
			return false;
		}
		try {
			Base64.Decoder base64 = Base64.getDecoder();
			// The iteration count comes from the stored string, so strings made with another count
			// still verify. MessageDigest.isEqual takes the same time wherever the bytes differ.
			return MessageDigest.isEqual(base64.decode(parts[3]), hash(password, base64.decode(parts[2]), Integer.parseInt(parts[1])));
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return false;
		}
	}

	private static byte[] hash(String password, byte[] salt, int iterations) throws UnsupportedEncodingException {
		try {
			MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
			// Salt before password: the order must stay the same for stored strings to verify.
			digest.update(salt);
			byte[] result = digest.digest(password.getBytes("UTF-8"));
			// Starts at 1 because the digest above is the first round: 1000 iterations means 1000
			// digests in all.
			for (int i = 1; i < iterations; i++) {
				result = digest.digest(result);
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(ALGORITHM + " is not available", e);
		}
	}

	/**
	 * @return a random code of the given length, of capital letters and digits that can't be mistaken for one another
	 */
	public static String generateRandomPassword(int length) {
		// A negative length throws here, and zero gives an empty string.
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 31 allowed.
			result.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
		}
		return result.toString();
	}
}
