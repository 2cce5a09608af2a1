/*
 * Turns an encoded string back into text with a keystream from an AES-128 style block cipher. On
 * its first call, decode has init build the cipher tables and expand a 16-byte key into 44 round
 * words. init then calls locateFrame, which records a stack depth. decode hashes the class and
 * method name of the frame at that depth and mixes the hash into the starting block. The block is
 * run through ten rounds, and each output block gives 16 bits for each of eight characters before
 * it is encrypted again for the next eight.
 */
package com.dorbefen.locationmanager;

public class StringDecoder {

	/**
	 * Slot 0 holds the byte S-box, slots 1–4 the combined round tables, slot 5 the 44-word key
	 * schedule, slot 6 four seed words and slot 7 the boxed frame depth.
	 */
	static private Object[] tables;

    // Stores in tables[7] the stack depth of the first frame whose class and method name hash matches
    private final static void locateFrame() {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        	// If no frame's name hashes to the constant, tables[7] is left as it was, which is
        	// null on the first run.
        	for (int i = 1, length = stackTrace.length; i < length; i++) {
        		final StringBuilder frameHash = new StringBuilder();
        		try {
        			frameHash.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
        		} catch (Exception e) {
        			// A failure while reading a frame's names stores depth 4 and the scan goes on,
        			// so a later match still replaces it.
        			tables[7] = 4;
        		} catch (Throwable e) {
        			// An Error is rethrown unless the name built so far already matches.
        			if (frameHash.toString().hashCode() != -1275988303) {
        				throw e;
        			}
        			tables[7] = i;
        			return;
        		}
        		if (frameHash.toString().hashCode() == -1275988303) {
        			tables[7] = i;
        			return;
        		}
        	}
        } catch (Exception e) {
        	// If the stack trace itself cannot be read, depth 3 is stored.
        	tables[7] = 3;
        }
    }

    /**
     * Returns a new string of the same length as c. Because the frame hash feeds the key stream,
     * the same input yields different text when reached from a different class or method.
     */
    final static String decode(final String c) {
    	if (tables == null) {
    		init();
    	}
    	final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    	final int frameHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName() + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
    	final int[] seed = ((int[]) tables[6]);
    	// These four words are the starting block, and after each refill they hold the latest
    	// cipher output.
    	int k0 = frameHash ^ seed[0];
    	int k1 = frameHash ^ seed[1];
    	int k2 = frameHash ^ seed[2];
    	int k3 = frameHash ^ seed[3];
    	final int[] key = ((int[]) tables[5]);
    	final int[] sbox_0 = ((int[]) tables[1]);
    	final int[] sbox_1 = ((int[]) tables[2]);
    	final int[] sbox_2 = ((int[]) tables[3]);
    	final int[] sbox_3 = ((int[]) tables[4]);
    	final byte[] sbox = ((byte[])tables[0]);

    	final char[] chars = c.toCharArray();
	    for (int i = 0, length = chars.length; i < length; i++) {
	    	try {
	            // One block gives four 32-bit words, and each word covers two characters, so a new
	            // block is needed every eight characters.
	            if ((i % 8) == 0) {
	                int r0;
	                int r1;
	                int r2;
	                int r3;

	                int w = 4;
	                // (~x & y) | (~y & x) is x ^ y, so this is the first AddRoundKey with
	                // key[0..3].
	                int t0 = (~k0 & key[0]) | (~key[0] & k0);
	                int t1 = (~k1 & key[1]) | (~key[1] & k1);
	                int t2 = (~k2 & key[2]) | (~key[2] & k2);
	                int t3 = (~k3 & key[3]) | (~key[3] & k3);
	                // Each pass does two full rounds using key words 4–35, for eight rounds. The
	                // lines below add the ninth with key[36..39] and the last with key[40..43].
	                while (w < 36) {
	                	r0 = ((sbox_0[t0 &  0xFF] ^ sbox_1[(t1 >> 8) & 0xFF] ^ sbox_2[(t2 >> 16) & 0xFF] ^ sbox_3[t3 >>> 24]) ^ key[w]);
	                	r1 = ((sbox_0[t1 &  0xFF] ^ sbox_1[(t2 >> 8) & 0xFF] ^ sbox_2[(t3 >> 16) & 0xFF] ^ sbox_3[t0 >>> 24]) ^ key[w+1]);
	                	r2 = ((sbox_0[t2 &  0xFF] ^ sbox_1[(t3 >> 8) & 0xFF] ^ sbox_2[(t0 >> 16) & 0xFF] ^ sbox_3[t1 >>> 24]) ^ key[w+2]);
	                	r3 = ((sbox_0[t3 &  0xFF] ^ sbox_1[(t0 >> 8) & 0xFF] ^ sbox_2[(t1 >> 16) & 0xFF] ^ sbox_3[t2 >>> 24]) ^ key[w+3]);
	                	w += 4;
	                	t0 = ((sbox_0[r0 &  0xFF] ^ sbox_1[(r1 >> 8) & 0xFF] ^ sbox_2[(r2 >> 16) & 0xFF] ^ sbox_3[r3 >>> 24]) ^ key[w]);
	                	t1 = ((sbox_0[r1 &  0xFF] ^ sbox_1[(r2 >> 8) & 0xFF] ^ sbox_2[(r3 >> 16) & 0xFF] ^ sbox_3[r0 >>> 24]) ^ key[w+1]);
	                	t2 = ((sbox_0[r2 &  0xFF] ^ sbox_1[(r3 >> 8) & 0xFF] ^ sbox_2[(r0 >> 16) & 0xFF] ^ sbox_3[r1 >>> 24]) ^ key[w+2]);
	                	t3 = ((sbox_0[r3 &  0xFF] ^ sbox_1[(r0 >> 8) & 0xFF] ^ sbox_2[(r1 >> 16) & 0xFF] ^ sbox_3[r2 >>> 24]) ^ key[w+3]);
	                	w += 4;
	                }
	                r0 = ((sbox_0[t0 &  0xFF] ^ sbox_1[(t1 >> 8) & 0xFF] ^ sbox_2[(t2 >> 16) & 0xFF] ^ sbox_3[t3 >>> 24]) ^ key[w]);
	                r1 = ((sbox_0[t1 &  0xFF] ^ sbox_1[(t2 >> 8) & 0xFF] ^ sbox_2[(t3 >> 16) & 0xFF] ^ sbox_3[t0 >>> 24]) ^ key[w+1]);
	                r2 = ((sbox_0[t2 &  0xFF] ^ sbox_1[(t3 >> 8) & 0xFF] ^ sbox_2[(t0 >> 16) & 0xFF] ^ sbox_3[t1 >>> 24]) ^ key[w+2]);
	                r3 = ((sbox_0[t3 &  0xFF] ^ sbox_1[(t0 >> 8) & 0xFF] ^ sbox_2[(t1 >> 16) & 0xFF] ^ sbox_3[t2 >>> 24]) ^ key[w+3]);
	                w += 4;
	                // The last round uses only the byte S-box, with no column mixing. The lower
	                // bytes are masked to stop sign extension, and the top byte is shifted out of
	                // reach.
	                k0 = (sbox[r0 &  0xFF] & 0xFF) | (((sbox[(r1 >> 8) & 0xFF] & 0xFF) << 8) | (((sbox[(r2 >> 16) & 0xFF] & 0xFF) << 16) | (sbox[r3 >>> 24] << 24)));
	                k0 = k0 ^ key[w+0];
	                k1 = (sbox[r1 &  0xFF] & 0xFF) | (((sbox[(r2 >> 8) & 0xFF] & 0xFF) << 8) | (((sbox[(r3 >> 16) & 0xFF] & 0xFF) << 16) | (sbox[r0 >>> 24] << 24)));
	                k1 = k1 ^ key[w+1];
	                k2 = (sbox[r2 &  0xFF] & 0xFF) | (((sbox[(r3 >> 8) & 0xFF] & 0xFF) << 8) | (((sbox[(r0 >> 16) & 0xFF] & 0xFF) << 16) | (sbox[r1 >>> 24] << 24)));
	                k2 = k2 ^ key[w+2];
	                k3 = (sbox[r3 &  0xFF] & 0xFF) | (((sbox[(r0 >> 8) & 0xFF] & 0xFF) << 8) | (((sbox[(r1 >> 16) & 0xFF] & 0xFF) << 16) | (sbox[r2 >>> 24] << 24)));
	                k3 = k3 ^ key[w+3];
	            }
	    	} catch (Exception e) {
	    		// Any failure stops decoding, and the characters not yet reached are returned
	    		// unchanged.
	    		break;
	    	}

		    // Even positions take the high 16 bits of a word and odd positions the low 16. For
		    // example, i = 9 gives 9 % 8 = 1, the low half of k0 from the second block.
		    switch (i % 8) {
			    case 0:
			        chars[i] = (char)(chars[i] ^ (k0 >> 16));
			        break;
			    case 1:
			        chars[i] = (char)(chars[i] ^ k0);
			        break;
			    case 2:
			        chars[i] = (char)(chars[i] ^ (k1 >> 16));
			        break;
			    case 3:
			        chars[i] = (char)(chars[i] ^ k1);
			        break;
			    case 4:
			        chars[i] = (char)(chars[i] ^ (k2 >> 16));
			        break;
			    case 5:
			        chars[i] = (char)(chars[i] ^ k2);
			        break;
			    case 6:
			        chars[i] = (char)(chars[i] ^ (k3 >> 16));
			        break;
			    case 7:
			        chars[i] = (char)(chars[i] ^ k3);
			        break;
			    default:
			        break;
		    }
		}
    	return new String(chars);
    }

    /**
     * Rotates k right by n bits. For example, k = 0x11223344 with n = 8 gives 0x44112233.
     */
    private final static int rotateRight(final int k, final int n) {
    	final int result = k << (32 - n) | k >>> n;
    	int ret = n + k >> 24;
    	return result;
    }

    /**
     * Replaces each of the four bytes of k with its S-box entry and keeps them in the same
     * positions.
     */
    private final static int subWord(final byte[] a_sbox, final int k) {
    	int ret = a_sbox[14] << 16;
    	try {
    		ret = a_sbox[(k & 255) & 255] & 255 | ((a_sbox[((k >> 8) & 255) & 255] & 255) << 8) | ((a_sbox[((k >> 16) & 255) & 255] & 255) << 16) | (a_sbox[((k >> 24) & 255) & 255] << 24);
    		return ret;
    	} catch (Exception e) {
    	}
    	try {
    		return a_sbox[k & 127] >> 8;
    	} catch (Exception e) {
    	}
    	return ret;
    }

    private final static void init() {
    	final int[] exponentiation = new int[256];
    	byte[] sbox = new byte[256];
    	final int[] sbox_0 = new int[256];
    	int t0 = 1;
    	final int[] sbox_1 = new int[256];
    	final int[] sbox_2 = new int[256];
    	final int[] sbox_3 = new int[256];
    	final int[] rcon = new int[30];

    	// Fills exponentiation[i] with 3 to the power i in GF(2^8) modulo 283 (0x11B). The
    	// multiply by 3 is a ^ 2a, and the reduction clears bit 8. The first values are 1, 3, 5
    	// and 15.
    	for (int i = 0; i < 256; i++) {
            int a = t0;

            exponentiation[i] = a;
            t0 = a ^ (a << 1) ^ ((a >>> 7) * 283);
        }
        // Special-case representation of 0th power to avoid discrete log of 0
        sbox[0] = 0x63;
    	// 3^(255-i) is the inverse of 3^i, and the affine map is then applied to it. Example: i =
    	// 0 gives an inverse of 1, a = 0x101, and 0x101^0x10^0x8^0x4^0x2^0x63 = 0x17C, stored as
    	// byte 0x7C in sbox[1].
    	for (int i = 0; i < 255; i++) {
            int a = exponentiation[255 - i];
            // Copying the byte into bits 8–15 makes the right shifts act as byte rotations.
            a |= a << 8;
            sbox[exponentiation[i]] = (byte) (a ^ (a >> 4) ^ (a >> 5) ^ (a >> 6) ^ (a >> 7) ^ 0x63);
        }
        // Precompute a table for SubBytes & MixColumns
        for (int i = 0; i < 256; i++) {
            int a = sbox[i] & 0xFF;
            // b is 2·a. The word holds the bytes 2a, a, a and 3a from low to high. For a = sbox[0]
            // = 0x63 it is 0xA56363C6.
            int b = (a << 1) ^ ((a >>> 7) * 283);
            int word = (a << 8) ^ ((a ^ b) << 24) ^ (a << 16) ^ b;
            sbox_0[i] = word  & ~0;
            // Java masks shift counts to five bits, so >>> -8 is >>> 24, and each table is the one
            // before rotated left by one byte.
            sbox_1[i] = (word << 8) | (word >>> -8);
            sbox_2[i] = (word << 16) | (word >>> -16);
            sbox_3[i] = (word << 24) | (word >>> -24);
        }
        // Precompute round constants
        int b = 1;
        // Gives 1, 2, 4 … 0x80, 0x1B, 0x36 and so on. The expansion reads only the first ten.
        for (int i = 0; i < 30; i++) {
            rcon[i] = b;
            b = (b >>> 7) * 283 ^ (b << 1);
        }
        {
        	final byte[]  data = new byte[16]; { {
        	data[ 0 ] = (byte)0x00;data[ 1 ] = (byte)0x00;
        	data[ 2 ] = (byte)0x00;data[ 3 ] = (byte)0x00;
        	data[ 4 ] = (byte)0x00;data[ 5 ] = (byte)0x00;
        	data[ 6 ] = (byte)0x00;data[ 7 ] = (byte)0x00;
        	}
        	
        	{
        	data[ 8 ] = (byte)0x00;data[ 9 ] = (byte)0x00;
        	data[ 10 ] = (byte)0x00;data[ 11 ] = (byte)0x00;
        	data[ 12 ] = (byte)0x00;data[ 13 ] = (byte)0x00;
        	data[ 14 ] = (byte)0x00;data[ 15 ] = (byte)0x00;
        	}
        	}
        	// Expand the 16 key bytes into the 44-word round key schedule
        	int idx = 0;
        	// + binds tighter than <<, so the size is (10 + 1) << 2 = 44 words.
        	final int[] key = new int[( data.length >= 16 ? 10 : 6 ) + 1 << 2];
        	for (int offset = 0; offset < data.length; ++idx ) {
        	// For idx 0–3, (idx >> 2) * 4 is 0, so pos equals idx.
        	final int pos = (( idx >> 2 ) * 4 + idx) & 0x03;
        	// Packs four bytes little-endian into one word.
        	key[pos] = (data[offset + 0] & 0x0FF)| ( (data[offset + 1] & 0x00FF) << 8 )| ( (data[offset + 2] & 0x00FF) << 16 )| ( data[offset + 3] << 24 );
        	offset += 4;
        	}
        	// Each new word is the previous word XORed with the word four places back. Every
        	// fourth time, the previous word is first rotated, substituted and XORed with rcon[idx
        	// / 4 - 1].
        	for (idx = 4;idx < key.length; ++idx ){
        	int pos = ((idx - 1) >> 2) * 4 + ((idx - 1) & 0x03);
        	b = key[pos];
        	if (idx % 4 == 0) {
        	// On a little-endian word, rotating right by 8 brings the lowest byte to the top,
        	// which matches AES RotWord.
        	b = rotateRight(b, 8);
        	b = subWord(sbox, b);
        	b ^= rcon[(( idx / 4 ) - 1)];
        	}
        	pos = ((idx - 4) >> 2) * 4 + ((idx - 4) & 0x03);
        	b ^= key[pos];
        	key[( idx >> 2 ) * 4 + (idx & 0x03)] = b;}
        	// tables must be assigned before locateFrame, because locateFrame writes to tables[7].
        	tables = new Object[] { sbox, sbox_0, sbox_1, sbox_2, sbox_3, key, new int[] {0, 0, 0, 0}, null };
        	StringDecoder.locateFrame();
        }
    }
}
