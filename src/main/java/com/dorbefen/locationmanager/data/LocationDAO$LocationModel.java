/*
 * Decrypts strings by XORing each char with 16-bit halves of an AES-style keystream. On first use
 * prune7294 builds the S-box, four round tables, the 44-word expanded key and the key words, and
 * stores them in the shared array t, then findCallerIndex records which stack frame decrypt should
 * read. decrypt hashes that frame's class and method name into the starting state, so callers with
 * different hashes get different keystreams. Because XOR undoes itself, the same call both
 * encrypts and decrypts.
 */
package com.dorbefen.locationmanager.data;

/**
 * String decryption helper. Strings are XORed with an AES keystream whose
 * starting block is keyed by the calling class and method name.
 */
public class LocationDAO$LocationModel {

    // Cipher tables: sBox, four round tables, key schedule, key words, caller frame index
    private static Object[] t;

    /**
     * Rotates x right by n bits.
     */
    private static final int rotateRight(int x, int n) {
        // Java masks shift counts to five bits, so x << -n shifts by 32 - n; for n = 8 the low
        // byte moves to the top.
        return x >>> n | x << -n;
    }

    /**
     * Decrypts str with an AES keystream seeded from the caller's class and method name.
     */
    static final String decrypt(String str) {
        if (t == null) {
            prune7294();
        }

        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The index found at init fits here because frames line up: there it was getStackTrace,
        // findCallerIndex, prune7294 at 2; here it is getStackTrace, decrypt, caller at 2.
        final int callerIndex = ((Integer) t[7]).intValue();
        // Every call from the same class and method yields the same hash and therefore the same
        // keystream.
        final int kw = (stackTrace[callerIndex].getClassName()
                + stackTrace[callerIndex].getMethodName()).hashCode();
        final int[] key = (int[]) t[6];
        int s0 = kw ^ key[0];
        int s1 = kw ^ key[1];
        int s2 = kw ^ key[2];
        int s3 = kw ^ key[3];

        // d holds 44 words: four for initial whitening, 36 for nine full rounds, four for the
        // final round.
        final int[] d = (int[]) t[5];
        final int[] Te0 = (int[]) t[1], Te1 = (int[]) t[2],
            Te2 = (int[]) t[3], Te3 = (int[]) t[4];
        final byte[] Te4 = (byte[]) t[0];

        final char[] b = str.toCharArray();
        final int fb = b.length;
        int i;
        int c0, c1, c2, c3;
        int t0, t1, t2, t3;

        for (int v = 0; v < fb; v++) {
            // Every 8 chars the state is encrypted again to give the next keystream block
            if (v % 8 == 0) {
                c0 = s0 ^ d[0];
                c1 = s1 ^ d[1];
                c2 = s2 ^ d[2];
                c3 = d[3] ^ s3;

                // Each pass does two rounds, reading d[i..i+3] and then d[i+4..i+7]; passes start
                // at i = 4, 12, 20 and 28, so i leaves the loop at 36.
                for (i = 4; i < 36; i += 4) {
                    t0 = Te0[c0 & 0xff] ^ Te1[(c1 >> 8) & 0xff] ^
                    Te2[(c2 >> 16) & 0xff] ^ Te3[c3 >>> 24] ^ d[i];
                    t1 = Te0[c1 & 0xff] ^ Te1[(c2 >> 8) & 0xff] ^
                    Te2[(c3 >> 16) & 0xff] ^ Te3[c0 >>> 24] ^ d[i + 1];
                    t2 = Te0[c2 & 0xff] ^ Te1[(c3 >> 8) & 0xff] ^
                    Te2[(c0 >> 16) & 0xff] ^ Te3[c1 >>> 24] ^ d[i + 2];
                    t3 = Te0[c3 & 0xff] ^ Te1[(c0 >> 8) & 0xff] ^
                    Te2[(c1 >> 16) & 0xff] ^ Te3[c2 >>> 24] ^ d[i + 3];
                    i += 4;

                    c0 = Te0[t0 & 0xff] ^ Te1[(t1 >> 8) & 0xff] ^
                    Te2[(t2 >> 16) & 0xff] ^ Te3[t3 >>> 24] ^ d[i];
                    c1 = Te0[t1 & 0xff] ^ Te1[(t2 >> 8) & 0xff] ^
                    Te2[(t3 >> 16) & 0xff] ^ Te3[t0 >>> 24] ^ d[i + 1];
                    c2 = Te0[t2 & 0xff] ^ Te1[(t3 >> 8) & 0xff] ^
                    Te2[(t0 >> 16) & 0xff] ^ Te3[t1 >>> 24] ^ d[i + 2];
                    c3 = Te0[t3 & 0xff] ^ Te1[(t0 >> 8) & 0xff] ^
                    Te2[(t1 >> 16) & 0xff] ^ Te3[t2 >>> 24] ^ d[i + 3];
                }

                // Ninth full round, using d[36..39].
                t0 = Te0[c0 & 0xff] ^ Te1[(c1 >> 8) & 0xff] ^
                Te2[(c2 >> 16) & 0xff] ^ Te3[c3 >>> 24] ^ d[i];
                t1 = Te0[c1 & 0xff] ^ Te1[(c2 >> 8) & 0xff] ^
                Te2[(c3 >> 16) & 0xff] ^ Te3[c0 >>> 24] ^ d[i + 1];
                t2 = Te0[c2 & 0xff] ^ Te1[(c3 >> 8) & 0xff] ^
                Te2[(c0 >> 16) & 0xff] ^ Te3[c1 >>> 24] ^ d[i + 2];
                t3 = Te0[c3 & 0xff] ^ Te1[(c0 >> 8) & 0xff] ^
                Te2[(c1 >> 16) & 0xff] ^ Te3[c2 >>> 24] ^ d[i + 3];

                i += 4;
                // The final round uses only the S-box with d[40..43]; the top byte needs no mask
                // because shifting by 24 drops the sign bits. The result replaces the state, so
                // each block encrypts the previous one.
                s0 = d[i] ^ ((Te4[t0 & 0xff] & 0xff) ^ ((Te4[(t1 >> 8) & 0xff] & 0xff) << 8) ^
                ((Te4[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (Te4[t3 >>> 24] << 24));

                s1 = d[i + 1] ^ ((Te4[t1 & 0xff] & 0xff) ^ ((Te4[(t2 >> 8) & 0xff] & 0xff) << 8) ^
                ((Te4[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (Te4[t0 >>> 24] << 24));

                s2 = d[i + 2] ^ ((Te4[t2 & 0xff] & 0xff) ^ ((Te4[(t3 >> 8) & 0xff] & 0xff) << 8) ^
                ((Te4[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (Te4[t1 >>> 24] << 24));

                s3 = d[i + 3] ^ ((Te4[t3 & 0xff] & 0xff) ^ ((Te4[(t0 >> 8) & 0xff] & 0xff) << 8) ^
                ((Te4[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (Te4[t2 >>> 24] << 24));
            }

            // Each 32-bit word covers two chars: even v takes the upper 16 bits and odd v the
            // lower, because storing into a char keeps 16 bits; v = 5 uses the low half of s2.
            switch (v % 8) {
            case 0: b[v] = (char) (s0 >> 16 ^ b[v]); break;
            case 1: b[v] ^= s0; break;
            case 2: b[v] = (char) (s1 >> 16 ^ b[v]); break;
            case 3: b[v] ^= s1; break;
            case 4: b[v] = (char) (s2 >> 16 ^ b[v]); break;
            case 5: b[v] ^= s2; break;
            case 6: b[v] = (char) (s3 >> 16 ^ b[v]); break;
            case 7: b[v] ^= s3; break;
            default: break;
            }
        }
        // An empty input still runs the stack lookup and returns an empty string.
        return new String(b);
    }

    /**
     * Finds the stack frame of prune7294 (matched by the hash of class and method name)
     * and stores its index, which is the caller's frame index as seen from decrypt.
     */
    private static final void findCallerIndex() {
        try {
            final StackTraceElement[] s = Thread.currentThread().getStackTrace();
            final int n = s.length;
            // Starting at 1 skips the getStackTrace frame itself.
            for (int z = 1; z < n; z++) {
                StringBuilder a1 = new StringBuilder();
                try {
                    a1.append(s[z].getClassName()).append(s[z].getMethodName());
                } catch (Exception e) {
                    // The search continues after this, so a later match can still overwrite the
                    // fallback.
                    t[7] = 4;
                }
                if (a1.toString().hashCode() == -1569910705) {
                    t[7] = z;
                    return;
                }
            }
        } catch (Exception e) {
            t[7] = 3;
        }
    }

    /**
     * Init tables for static encryption block.
     * The method name is looked up by hash in findCallerIndex and must not change.
     */
    private static final void prune7294() {
        final int[] i4 = new int[256];
        final byte[] sBox = new byte[256];
        final int[] t0 = new int[256], t1 = new int[256], t2 = new int[256], t3 = new int[256];
        final int[] r0 = new int[30];
        final int ROOT = 0x11B;
        int i, x;

        // Each step multiplies i1 by 3 in GF(2^8), so i4[i] holds 3 to the power i.
        int i1 = 1;
        for (i = 0; i < 256; i++) {
            i4[i] = i1;
            i1 ^= i1 << 1 ^ (i1 >>> 7) * ROOT;
        }

        sBox[0] = 0x63;
        for (i = 0; i < 255; i++) {
            // Since 3 to the power 255 is 1, i4[255 - i] is the inverse of i4[i]; doubling x into
            // 16 bits makes the shifts act as byte rotations. Zero has no inverse, so sBox[0] is
            // set above.
            x  = i4[255 - i];
            x |= x << 8;
            sBox[i4[i]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
        }
        for (i = 0; i < 256; i++) {
            int s = sBox[i] & 0xff;
            // s2 is 2·s and s ^ s2 is 3·s, so w packs 2s, s, s, 3s from the low byte up; t1 to t3
            // are byte rotations of t0.
            int s2 = s << 1 ^ (s >>> 7) * ROOT;
            int w = s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2;
            t0[i] = w;
            t1[i] = w << 8 | w >>> 24;
            t2[i] = w << 16 | w >>> 16;
            t3[i] = w >>> 8 | w << 24;
        }
        x = 1;
        // Round constants double in GF(2^8); key expansion reads only r0[0..9].
        for (i = 0; i < 30; i++) {
            r0[i] = x;
            x = (x >>> 7) * ROOT ^ x << 1;
        }

        // Cipher key (placeholder)
        final byte[] seedB = new byte[16];

        final int[] rek = new int[44];
        // Packs the 16 key bytes little-endian into the first four words.
        for (int r = 0, w = 0; r < 16; r += 4, w++) {
            rek[w] = seedB[r] & 0xff | (seedB[r + 1] & 0xff) << 8
                    | (seedB[r + 2] & 0xff) << 16 | seedB[r + 3] << 24;
        }
        for (int k = 4; k < 44; k++) {
            int temp = rek[k - 1];
            if (k % 4 == 0) {
                // On little-endian words, rotating right by 8 performs the AES word rotation.
                temp = substituteWord(sBox, rotateRight(temp, 8)) ^ r0[k / 4 - 1];
            }
            rek[k] = temp ^ rek[k - 4];
        }

        // Key words mixed with the caller hash (placeholder)
        final int[] key = {0, 0, 0, 0};

        final Object[] ct = new Object[8];
        ct[0] = sBox; ct[1] = t0; ct[2] = t1; ct[3] = t2; ct[4] = t3; ct[5] = rek; ct[6] = key;
        // t is set before findCallerIndex runs, because that method writes t[7].
        t = ct;
        findCallerIndex();
    }

    /**
     * Substitutes each byte of w through the S-box.
     */
    private static final int substituteWord(byte[] sBox, int w) {
        // The top byte is left unmasked because the shift by 24 discards sign extension.
        return (sBox[w & 0xff] & 0xff) | (sBox[w >> 8 & 0xff] & 0xff) << 8
                | (sBox[w >> 16 & 0xff] & 0xff) << 16 | sBox[w >> 24 & 0xff] << 24;
    }
}
