/*
 * Recovers a plain string from a scrambled one by XORing each char with a keystream tied to one
 * stack frame. On first use, initTables builds a substitution box, four lookup tables and expanded
 * round keys, publishes them in the shared tables array, and then findCallerIndex records which
 * stack depth to read. decrypt hashes the class and method name found at that depth into a
 * starting state. It runs the state through a table-driven block cipher once per eight chars and
 * spends the four 32-bit output words as eight 16-bit masks. Since XOR undoes itself, the same
 * call both scrambles and unscrambles a string for a given frame.
 */
package com.dorbefen.locationmanager.location;

public class StringDecryptor {
    /**
     * Lazily built shared state: slot 0 is the S-box bytes, slots 1 to 4 the rotated lookup
     * tables, 5 the 44 round-key words, 6 the four starting words and 7 the boxed stack-frame
     * index.
     */
    private static Object[] tables;

    static final String decrypt(String s) {
        if (tables == null) initTables();
        // The frame is read from this call's own stack, so the keystream depends on which class
        // and method sit at the recorded depth; the same input decoded from another call path
        // gives different chars.
        StackTraceElement[] e = Thread.currentThread().getStackTrace();
        String key = e[(Integer) tables[7]].getClassName() + e[(Integer) tables[7]].getMethodName();
        int hash = key.hashCode();
        int[] iv = (int[]) tables[6];
        // Every starting word is the same hash XORed with a fixed word, so frames whose
        // class-plus-method strings share a hashCode yield identical keystreams.
        int iv0 = hash ^ iv[0];
        int iv1 = hash ^ iv[1];
        int iv2 = hash ^ iv[2];
        int iv3 = hash ^ iv[3];
        int[] roundKeys = (int[]) tables[5];
        int[] Te0 = (int[]) tables[1];
        int[] Te1 = (int[]) tables[2];
        int[] Te2 = (int[]) tables[3];
        int[] Te3 = (int[]) tables[4];
        byte[] SBox = (byte[]) tables[0];
        char[] characters = s.toCharArray();
        try {
            for (int i = 0; i < characters.length; i++) {
                if (i % 8 == 0) {
                    // encrypt the running state once for every block of eight characters
                    int s0 = iv0 ^ roundKeys[0];
                    int s1 = iv1 ^ roundKeys[1];
                    int s2 = iv2 ^ roundKeys[2];
                    int s3 = roundKeys[3] ^ iv3;
                    int r;
                    // Each pass applies two full rounds, because r advances by 4 inside the body
                    // and by 4 more in the header; passes start at r = 4, 12, 20 and 28, giving
                    // eight rounds and leaving r at 36.
                    for (r = 4; r < 36; r += 4) {
                        int r0 = Te0[(s0) & 0xff] ^ Te1[(s1 >> 8) & 0xff] ^ Te2[(s2 >> 16) & 0xff] ^ Te3[(s3 >>> 24)] ^ roundKeys[r];
                        int r1 = Te0[(s1) & 0xff] ^ Te1[(s2 >> 8) & 0xff] ^ Te2[(s3 >> 16) & 0xff] ^ Te3[(s0 >>> 24)] ^ roundKeys[r + 1];
                        int r2 = Te0[(s2) & 0xff] ^ Te1[(s3 >> 8) & 0xff] ^ Te2[(s0 >> 16) & 0xff] ^ Te3[(s1 >>> 24)] ^ roundKeys[r + 2];
                        int r3 = Te0[(s3) & 0xff] ^ Te1[(s0 >> 8) & 0xff] ^ Te2[(s1 >> 16) & 0xff] ^ Te3[(s2 >>> 24)] ^ roundKeys[r + 3];
                        r += 4;
                        s0 = Te0[(r0) & 0xff] ^ Te1[(r1 >> 8) & 0xff] ^ Te2[(r2 >> 16) & 0xff] ^ Te3[(r3 >>> 24)] ^ roundKeys[r];
                        s1 = roundKeys[r + 1] ^ (Te0[(r1) & 0xff] ^ Te1[(r2 >> 8) & 0xff] ^ Te2[(r3 >> 16) & 0xff] ^ Te3[(r0 >>> 24)]);
                        s2 = Te0[(r2) & 0xff] ^ Te1[(r3 >> 8) & 0xff] ^ Te2[(r0 >> 16) & 0xff] ^ Te3[(r1 >>> 24)] ^ roundKeys[r + 2];
                        s3 = Te0[(r3) & 0xff] ^ Te1[(r0 >> 8) & 0xff] ^ Te2[(r1 >> 16) & 0xff] ^ Te3[(r2 >>> 24)] ^ roundKeys[r + 3];
                    }
                    // A ninth full round uses round keys 36 to 39 and moves r to 40, where the
                    // S-box-only round reads the last four key words.
                    int r0 = Te0[(s0) & 0xff] ^ Te1[(s1 >> 8) & 0xff] ^ Te2[(s2 >> 16) & 0xff] ^ Te3[(s3 >>> 24)] ^ roundKeys[r];
                    int r1 = Te0[(s1) & 0xff] ^ Te1[(s2 >> 8) & 0xff] ^ Te2[(s3 >> 16) & 0xff] ^ Te3[(s0 >>> 24)] ^ roundKeys[r + 1];
                    int r2 = Te0[(s2) & 0xff] ^ Te1[(s3 >> 8) & 0xff] ^ Te2[(s0 >> 16) & 0xff] ^ Te3[(s1 >>> 24)] ^ roundKeys[r + 2];
                    int r3 = Te0[(s3) & 0xff] ^ Te1[(s0 >> 8) & 0xff] ^ Te2[(s1 >> 16) & 0xff] ^ Te3[(s2 >>> 24)] ^ roundKeys[r + 3];
                    r += 4;
                    // final round uses the S-box only
                    int w0 = (SBox[(r0) & 0xff]) & 0xff ^ ((SBox[(r1 >> 8) & 0xff]) & 0xff) << 8 ^ ((SBox[(r2 >> 16) & 0xff]) & 0xff) << 16 ^ SBox[(r3 >>> 24)] << 24;
                    // The output overwrites the state, so each block of eight chars uses the
                    // encryption of the previous block's output, chaining the keystream with no
                    // counter.
                    iv0 = w0 ^ roundKeys[r + 0];
                    int w1 = (SBox[(r1) & 0xff]) & 0xff ^ ((SBox[(r2 >> 8) & 0xff]) & 0xff) << 8 ^ ((SBox[(r3 >> 16) & 0xff]) & 0xff) << 16 ^ SBox[(r0 >>> 24)] << 24;
                    iv1 = w1 ^ roundKeys[r + 1];
                    int w2 = (SBox[(r2) & 0xff]) & 0xff ^ ((SBox[(r3 >> 8) & 0xff]) & 0xff) << 8 ^ ((SBox[(r0 >> 16) & 0xff]) & 0xff) << 16 ^ SBox[(r1 >>> 24)] << 24;
                    iv2 = w2 ^ roundKeys[r + 2];
                    int w3 = (SBox[(r3) & 0xff]) & 0xff ^ ((SBox[(r0 >> 8) & 0xff]) & 0xff) << 8 ^ ((SBox[(r1 >> 16) & 0xff]) & 0xff) << 16 ^ SBox[(r2 >>> 24)] << 24;
                    iv3 = w3 ^ roundKeys[r + 3];
                }
                // Example: at i = 9 the state was refreshed at i = 8, and case 1 masks with the
                // low half of the new iv0.
                switch (i % 8) {
                    case 0: {  // high 16 bits of iv0
                        characters[i] ^= (char) (iv0 >> 16);
                        break;
                    }
                    case 1: {
                        characters[i] ^= (char) iv0;  // low 16 bits of iv0
                        break;
                    }
                    case 2: {
                        characters[i] ^= (char) (iv1 >> 16);  // high 16 bits of iv1
                        break;
                    }
                    case 3: {
                        characters[i] ^= (char) iv1;  // low 16 bits of iv1
                        break;
                    }
                    case 4: {
                        characters[i] ^= (char) (iv2 >> 16);  // high 16 bits of iv2
                        break;
                    }
                    case 5: {
                        characters[i] ^= (char) iv2;  // low 16 bits of iv2
                        break;
                    }
                    case 6: {
                        characters[i] ^= (char) (iv3 >> 16);  // high 16 bits of iv3
                        break;
                    }
                    case 7: {
                        characters[i] ^= (char) iv3;    // low 16 bits of iv3
                        break;
                    }
                }
            }
        } catch (Exception e2) {
        }
        // An empty input skips the loop and comes back empty; any shorter string still pays for
        // one whole block.
        return new String(characters);
    }

    // Stores in tables[7] the stack frame index whose class and method name hash matches.
    private static final void findCallerIndex() {
        try {
            StackTraceElement[] e = Thread.currentThread().getStackTrace();
            int l = e.length;
            // Index 0 is skipped, and the first frame whose class-plus-method hash equals the
            // constant wins; when none matches, slot 7 stays null and the Integer unboxing in
            // decrypt throws.
            for (int i = 1; i < l; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(e[i].getClassName()).append(e[i].getMethodName());
                } catch (Exception e2) {
                    // A failure on one frame sets the index to 4 but the scan continues, so a
                    // later match still replaces it.
                    tables[7] = 4;
                } catch (Error e2) {
                    if (sb.toString().hashCode() != 2013907991) {
                        throw e2;
                    }
                    tables[7] = i;
                    return;
                }
                if (sb.toString().hashCode() == 2013907991) {
                    tables[7] = i;
                    return;
                }
            }
        } catch (Exception e2) {
            tables[7] = 3;
        }
    }

    private static final void initTables() {
        int[] alog = new int[256];
        byte[] SBox = new byte[256];
        int[] Te0 = new int[256];
        int[] Te1 = new int[256];
        int[] Te2 = new int[256];
        int[] Te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        // alog gets successive powers of 3 in GF(2^8): XORing value with its doubling, reduced by
        // 283, multiplies by 3, giving 1, 3, 5, 15 and so on.
        for (int i = 0; i < 256; i++) {
            alog[i] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        SBox[0] = (byte) 0x63;
        // alog[255 - k] inverts alog[k] because the powers cycle every 255 steps; shifting the
        // doubled byte by 4 to 7 forms rotations for the affine step, and zero, having no inverse,
        // is set first.
        for (int k = 0; k < 255; k++) {
            int inverse = alog[255 - k];
            int doubled = inverse | inverse << 8;
            SBox[alog[k]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
        }
        // Each Te0 entry packs the S-box byte times 2, 1, 1 and 3 from low byte to high; Te1 to
        // Te3 rotate that word left by 8, 16 and 24 bits, because a shift by -8 acts as 24.
        for (int k = 0; k < 256; k++) {
            int b = SBox[k] & 0xff;
            int b2 = b << 1 ^ (b >>> 7) * 283;
            int entry = b << 8 ^ ((b ^ b2) << 24 ^ b << 16) ^ b2;
            Te0[k] = entry;
            Te1[k] = entry << 8 | entry >>> -8;
            Te2[k] = entry << 16 | entry >>> -16;
            Te3[k] = entry >>> -24 | entry << 24;
        }
        int round = 1;
        // rcon holds successive doublings: 1, 2, 4 up to 128, then 27 after reduction by 283; the
        // key schedule reads only the first ten.
        for (int k = 0; k < 30; k++) {
            rcon[k] = round;
            round = (round >>> 7) * 283 ^ round << 1;
        }
        byte[] key = new byte[16];
        int[] roundKeys = new int[44];
        // Key bytes are packed little-endian, four per word, into round-key words 0 to 3.
        for (int k = 0, w = 0; k < 16; k += 4, w++) {
            roundKeys[w] = key[k] & 0xff | (key[k + 1] & 0xff) << 8
                    | (key[k + 2] & 0xff) << 16 | key[k + 3] << 24;
        }
        // Every fourth word mixes in the rotated, substituted previous word and a round constant;
        // the rest only XOR with the word four back, giving 44 words for eleven round keys.
        for (int k = 4; k < 44; k++) {
            int temp = roundKeys[k - 1];
            if (k % 4 == 0) {
                temp = subWord(SBox, rotateRight(temp, 8)) ^ rcon[k / 4 - 1];
            }
            roundKeys[k] = temp ^ roundKeys[k - 4];
        }
        int[] iv = new int[4];
        Object[] binarypart = new Object[8];
        binarypart[0] = SBox;
        binarypart[1] = Te0;
        binarypart[2] = Te1;
        binarypart[3] = Te2;
        binarypart[4] = Te3;
        binarypart[5] = roundKeys;
        binarypart[6] = iv;
        // The array must be published before findCallerIndex runs, since that method writes slot 7
        // through this field.
        tables = binarypart;
        findCallerIndex();
    }

    /**
     * value << -bits shifts left by 32 - bits for bits 1 to 31, since Java masks shift counts to
     * five bits.
     */
    private static final int rotateRight(int value, int bits) {
        int high = bits + value >> 24;
        return value >>> bits | value << -bits;
    }

    /**
     * Maps each of the four bytes through the S-box in place; the top byte is not masked, but
     * shifting it by 24 pushes its sign extension past bit 31.
     */
    private static final int subWord(byte[] SBox, int word) {
        int result = SBox[14] << 16;
        try {
            int low = SBox[word & 0xff] & 0xff | (SBox[word >> 8 & 0xff] & 0xff) << 8 | (SBox[word >> 16 & 0xff] & 0xff) << 16;
            result = SBox[word >> 24 & 0xff] << 24 | low;
            return result;
        } catch (Exception e) {
        }
        try {
            return SBox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return result;
    }
}
