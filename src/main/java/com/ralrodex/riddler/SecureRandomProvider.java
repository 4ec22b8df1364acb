/*
 * Registers Sha1Prng under the name SHA1PRNG. engineSetSeed packs seed bytes into words 0-15 and
 * compresses each full frame. The first engineNextBytes call lays out the final frame once; after
 * that, each block hashes this frame with a fresh counter into the running state. Bytes are handed
 * out from the current block, so one request may span several blocks, and leftover bytes carry
 * into the next call.
 */
package com.ralrodex.riddler;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Provides the SHA1PRNG of the former Apache Harmony "Crypto" provider, which the devices that
 * wrote the legacy format used: the seed bytes go through SHA-1 frame by frame, and each 20-byte
 * output block is the SHA-1 state after one more frame made of the seed bytes left over, a 64-bit
 * counter (0 first, one more per block), an end flag and a bit count. Harmony puts the counter a
 * word further on than standard padding and counts 64 bits more, and so does this class, so the
 * legacy format derives the same key from the same password as those devices did. Only a seed
 * set before the first output is reproduced.
 */
public class SecureRandomProvider extends Provider {

	public SecureRandomProvider() {
		super("SecureRandomProvider", "1.0", "SHA1PRNG of the legacy Crypto provider");
		// The JCA finds the class by this name and creates it through its no-argument constructor,
		// which is why Sha1Prng is a public static nested class.
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static class Sha1Prng extends SecureRandomSpi {
		// the current frame (words 0-15) followed by the SHA-1 message schedule, which the
		// counter words may run into as they did in Harmony
		private final int[] words = new int[80];
		/**
		 * The standard SHA-1 initial state; it is never reset, so every compression builds on all
		 * the earlier ones.
		 */
		private final int[] hash = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
		private final int[] extraFrame = new int[16];
		private final byte[] block = new byte[20];
		private int used = block.length;
		private long seedLength = 0;
		private long counter = -1;
		private boolean seeded = false;

		@Override
		protected void engineSetSeed(byte[] seed) {
			seeded = true;
			for (byte b : seed) {
				// Position of this byte in the current 64-byte frame; the sixth byte, index 5,
				// lands in word 1 shifted left by 16.
				int index = (int) (seedLength++ & 63);
				int shifted = (b & 0xFF) << (24 - 8 * (index & 3));
				// The first byte of a word replaces the whole word, which clears old frame or
				// schedule data; later bytes are ORed in.
				words[index >> 2] = (index & 3) == 0 ? shifted : words[index >> 2] | shifted;
				if (index == 63) {
					compress(words, hash);
				}
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			if (!seeded) {
				// An unseeded instance seeds itself with 20 system bytes, so its output cannot be
				// reproduced.
				engineSetSeed(new SecureRandom().generateSeed(20));
			}
			// For the 20-byte self seed, left is 20, lastWord is 6, n is 0 and the bit count is
			// 224; a seed of exactly 64 bytes gives left 0 and puts the counter at word 0.
			int left = (int) (seedLength & 63);
			// Harmony's word for the counter: one further on than the seed bytes end
			int lastWord = left == 0 ? 0 : (left + 7) >> 2;
			if (counter < 0) {
				// Zeroes everything after the three counter words, up to word 17, so older data
				// there stays out of the final frame; this runs only once, on the first output
				// call.
				for (int i = lastWord + 3; i < 18; i++) {
					words[i] = 0;
				}
				// the bit count goes to a second frame from 48 bytes on, which is hashed above 48
				long bits = seedLength * 8 + 64;
				int[] frame = left < 48 ? words : extraFrame;
				frame[14] = (int) (bits >>> 32);
				frame[15] = (int) bits;
				counter = 0;
			}
			int n = left & 3;
			for (int i = 0; i < bytes.length; i++) {
				if (used == block.length) {
					// Writes the 64-bit counter right after the n leftover seed bytes, spread over
					// three words and followed by the end flag; with n 0 and counter 0, the three
					// words are 0, 0 and 0x80000000.
					words[lastWord] = (n == 0 ? 0 : words[lastWord]) | (int) (counter >>> (32 + 8 * n)) & (-1 >>> 8 * n);
					words[lastWord + 1] = (int) (counter >>> 8 * n);
					words[lastWord + 2] = (int) (counter << (32 - 8 * n)) | (0x80000000 >>> 8 * n);
					// Words 16 and 17 must be copied before compress overwrites them with the
					// schedule; when the remainder is large, the counter words reach into them and
					// belong to the second frame.
					extraFrame[0] = words[16];
					extraFrame[1] = words[17];
					compress(words, hash);
					if (left > 48) {
						// The first frame is saved and put back, so the next block starts from the
						// same frame words.
						int[] frame = words.clone();
						System.arraycopy(extraFrame, 0, words, 0, 16);
						compress(words, hash);
						System.arraycopy(frame, 0, words, 0, 16);
					}
					counter++;
					// Each state word gives four output bytes, most significant first.
					for (int j = 0; j < block.length; j++) {
						block[j] = (byte) (hash[j >> 2] >>> (24 - 8 * (j & 3)));
					}
					used = 0;
				}
				bytes[i] = block[used++];
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return new SecureRandom().generateSeed(numBytes);
		}

		/** One SHA-1 compression of frame words 0-15 into the state, the schedule kept in 16-79. */
		private static void compress(int[] w, int[] h) {
			for (int t = 16; t < 80; t++) {
				w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
			}
			int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
			for (int t = 0; t < 80; t++) {
				int f = t < 20 ? ((b & c) | (~b & d)) + 0x5A827999
						: t < 40 ? (b ^ c ^ d) + 0x6ED9EBA1
						: t < 60 ? ((b & c) | (b & d) | (c & d)) + 0x8F1BBCDC
						: (b ^ c ^ d) + 0xCA62C1D6;
				int next = Integer.rotateLeft(a, 5) + f + e + w[t];
				e = d;
				d = c;
				c = Integer.rotateLeft(b, 30);
				b = a;
				a = next;
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
			h[4] += e;
		}
	}
}
