package com.ralrodex.riddler;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Provides a SHA1PRNG whose output depends on its seed alone, so the legacy format derives the
 * same key from the same password every time.
 */
public class SecureRandomProvider extends Provider {

	public SecureRandomProvider() {
		super("SecureRandomProvider", "1.0", "SHA1PRNG driven by the caller's seed");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static class Sha1Prng extends SecureRandomSpi {
		private byte[] state = null;
		private byte[] block = new byte[0];
		private int used = 0;

		@Override
		protected void engineSetSeed(byte[] seed) {
			MessageDigest digest = sha1();
			if (state != null) {
				digest.update(state);
			}
			state = digest.digest(seed);
			used = block.length;
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			if (state == null) {
				engineSetSeed(new SecureRandom().generateSeed(20));
			}
			for (int i = 0; i < bytes.length; i++) {
				if (used == block.length) {
					block = sha1().digest(state);
					// the next state is the old one plus the block just given out
					MessageDigest digest = sha1();
					digest.update(state);
					state = digest.digest(block);
					used = 0;
				}
				bytes[i] = block[used++];
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return new SecureRandom().generateSeed(numBytes);
		}

		private static MessageDigest sha1() {
			try {
				return MessageDigest.getInstance("SHA-1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
