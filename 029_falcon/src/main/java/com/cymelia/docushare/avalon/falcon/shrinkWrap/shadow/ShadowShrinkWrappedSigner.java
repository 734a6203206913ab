package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Writes and checks the signature of an export zip file: the SHA-256 digest of the zip, in hex,
 * in the file SIGNATURE beside it. A zip whose content no longer matches its signature has been
 * changed since the export.
 */
public class ShadowShrinkWrappedSigner {

	/** Name of the signature file, in the folder of the zip file. */
	public static final String SIGNATURE = "shrinkWrap.signature";

	private static final String ALGORITHM = "SHA-256";

	private ShadowShrinkWrappedSigner() {
	}

	/**
	 * Writes the signature of the zip file into SIGNATURE in the same folder.
	 */
	public static void signFile(String zipFilePath) throws IOException, NoSuchAlgorithmException {
		Path zip = Paths.get(zipFilePath);
		// toAbsolutePath is needed first. A bare name such as "export.zip" has no parent, and
		// getParent would return null.
		Path signature = zip.toAbsolutePath().getParent().resolve(SIGNATURE);
		// Creates or replaces the file. The digest is 64 lower-case hex characters, so ASCII holds
		// it exactly.
		Files.write(signature, digest(zip).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * True when the signature file holds the signature of the zip file. A missing signature file
	 * throws.
	 */
	public static boolean verifySignature(Path zipFilePath, Path signaturePath) throws IOException, NoSuchAlgorithmException {
		// The trim lets a signature with a trailing newline or spaces still match.
		String expected = new String(Files.readAllBytes(signaturePath), StandardCharsets.US_ASCII).trim();
		// Compares the hex texts byte for byte. The digest side is lower-case, so an upper-case
		// signature never matches.
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
				digest(zipFilePath).getBytes(StandardCharsets.US_ASCII));
	}

	private static String digest(Path file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(ALGORITHM);
		InputStream in = Files.newInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Each byte becomes two lower-case hex digits. A negative byte such as -16 gives "f0".
			// 32 bytes give 64 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
