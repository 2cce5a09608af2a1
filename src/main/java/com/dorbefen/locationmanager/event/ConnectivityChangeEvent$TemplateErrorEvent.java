/*
 * Decodes strings with a keystream from an AES-128 style block cipher run in output-feedback
 * fashion. On the first toJson call, getContext22380 builds the S-box, four column lookup tables,
 * round constants and a 44-word key schedule, and stores them with a state mask in the shared
 * tables array. It then calls getStatus, which records a stack index in tables[7]. toJson hashes
 * the class and method name of the frame at that index, seeds the cipher state from the hash, and
 * XORs each char with 16 bits of successive encrypted blocks. Because the step is a plain XOR,
 * applying it twice from the same calling frame restores the input.
 */
package com.dorbefen.locationmanager.event;

public class ConnectivityChangeEvent$TemplateErrorEvent {
    // S-box, lookup tables, round keys, state mask and the caller's stack depth, built on first use
    private static Object[] tables;

    /**
     * Builds every table and the key schedule, then assigns them to tables as one array, so
     * toJson's null check sees either nothing or a full set apart from slot 7, which getStatus
     * fills right afterwards.
     */
    private static final void getContext22380() {
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        // powers[n] holds 3 to the n-th power in GF(2^8) reduced by the AES polynomial 283
        // (0x11B); the update XORs power with its doubling, giving 1, 3, 5, 15, 17 and so on.
        for (int n = 0; n < 256; n++) {
            powers[n] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its entry is set directly to 0x63 (99), the value
        // the affine step gives for a zero inverse.
        sBox[0] = 99;
        int initialized = 0;
        while (true) {
            if (initialized == 0) {
                initialized = 2;
                try {
                    for (int n = 0; n < 255; n++) {
                        // Since 3 generates all 255 nonzero field elements, the inverse of 3^n is
                        // 3^(255-n), read from the same table with no division.
                        int inverse = powers[255 - n];
                        // Copying the byte into bits 8-15 lets plain right shifts act as 8-bit
                        // rotations, and the byte cast keeps the low 8 bits: the AES affine map,
                        // the byte XOR its left rotations by 1 to 4, XOR 0x63.
                        int spread = inverse | inverse << 8;
                        sBox[powers[n]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        int value = sBox[n] & 0xff;
                        // Field doubling: shift left and, if the top bit was set, XOR 283 to
                        // reduce, so 0x80 becomes 0x100 ^ 0x11B = 0x1B.
                        int doubled = value << 1 ^ (value >>> 7) * 283;
                        // Packs the MixColumns column for one substituted byte s little-endian:
                        // byte 0 is 2s, bytes 1 and 2 are s, byte 3 is 3s (s ^ 2s).
                        int column = (value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled) & ~0;
                        table0[n] = column;
                        // The other tables are the same column rotated left by 8, 16 and 24 bits
                        // (a negative shift count is taken mod 32), so each state byte position
                        // has its own table.
                        table1[n] = column << 8 | column >>> -8;
                        table2[n] = column << 16 | column >>> -16;
                        table3[n] = column >>> -24 | column << 24;
                    }
                    // Round constants start at 1 and double in the field (1, 2, 4, ..., 0x80,
                    // 0x1B, 0x36); the 44-word schedule reads only the first ten.
                    int roundConstant = 1;
                    for (int n = 0; n < 30; n++) {
                        roundConstants[n] = roundConstant;
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // key bytes (placeholder)
            byte[] key = new byte[16];
            int keyStep = 0;
            while (true) {
                if (keyStep == 0) {
                    keyStep++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // Eleven round keys of four words each, the AES-128 schedule: words 0-3 come
                // straight from the key, and each later word is built from the word before it and
                // the word four back.
                int[] roundKeys = new int[44];
                int expanded = 0;
                schedule: while (expanded == 0) {
                    expanded += 3;
                    int word = 0;
                    int offset = 0;
                    loadWords: while (true) {
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                step += 3;
                                if (offset < 16) {
                                    // Since + binds tighter than &, this is ((word >> 2) * 4 +
                                    // word) & 3, which for the four words loaded here (0 to 3) is
                                    // just word.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // Reads four key bytes little-endian; the top byte needs
                                        // no mask because the shift by 24 drops its sign-extended
                                        // bits.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        // Each pass loads one word and breaks out to loadWords,
                                        // which resets step to 0; once offset reaches 16 the load
                                        // is skipped and control falls through to the expansion.
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int k = 4;
                            while (k < 44) {
                                // (i >> 2) * 4 + (i & 3) rebuilds i for any nonnegative i, so
                                // previous is k - 1.
                                int previous = (k - 1 >> 2) * 4 + (k - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (k % 4 == 0) {
                                        // Every fourth word gets RotWord, SubWord and a round
                                        // constant (k = 4 uses roundConstants[0] = 1); rotating
                                        // right by 8 moves byte 0 to the top, which in this
                                        // little-endian layout is AES's one-byte left rotation.
                                        temp = substituteWord(sBox, rotateRight(temp, 8)) ^ roundConstants[k / 4 - 1];
                                    }
                                    roundKeys[(k >> 2) * 4 + (k & 3)] = temp ^ roundKeys[(k - 4 >> 2) * 4 + (k - 4 & 3)];
                                    k++;
                                } catch (Exception e) {
                                    continue schedule;
                                }
                            }
                            break loadWords;
                        }
                    }
                    break;
                }
                // Each mask word is XORed with the frame-name hash in toJson to form one of the
                // four initial state words.
                int[] stateMask = {0, 0, 0, 0};
                // Slot layout read by toJson: 0 S-box, 1-4 column tables, 5 round keys, 6 state
                // mask; slot 7 is left for getStatus.
                Object[] built = new Object[8];
                built[0] = sBox;
                built[1] = table0;
                built[2] = table1;
                built[3] = table2;
                built[4] = table3;
                built[5] = roundKeys;
                built[6] = stateMask;
                tables = built;
                // Must run after tables is assigned, because getStatus writes tables[7] into that
                // array in place.
                getStatus();
                return;
            }
        }
    }

    /**
     * Applies the S-box to each of the four bytes of word and keeps their positions; lookups are
     * masked to 0-255 except the top byte, whose sign bits fall off in the shift by 24.
     */
    private static final int substituteWord(byte[] sBox, int word) {
        int fallbackDone = 0;
        int result = sBox[14] << 16;
        int attempted = 0;
        while (attempted == 0) {
            attempted = 3;
            int low = word & 0xff;
            try {
                int lower = sBox[low] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
                result = sBox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackDone == 0) {
            fallbackDone = 2;
            int index = word & 0x7f;
            try {
                return sBox[index] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    private static final int rotateRight(int value, int distance) {
        int mixed = distance + value >> 24;
        // value << -distance equals value << (32 - distance) because int shift counts use only the
        // low five bits, so distance 8 gives value >>> 8 | value << 24.
        return value >>> distance | value << -distance;
    }

    // Stores the stack depth of the frame whose class and method name hash matches
    private static final void getStatus() {
        int failed = 0;
        while (true) {
            if (failed != 0) {
                // If reading the stack throws, the fixed index 3 is stored instead.
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Starts at 1 to skip the getStackTrace frame and returns on the first match, so
                // the lowest matching depth wins.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder frameName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // If appending a frame's names throws, index 4 is stored, and
                                    // the loop still checks the partial text and the later frames,
                                    // which can overwrite it.
                                    tables[7] = 4;
                                    break frame;
                                }
                                try {
                                    frameName = builder.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // Only an Error reaches here, since Exceptions are caught inside; it
                            // is rethrown unless the text built so far already has the target
                            // hash.
                            if (builder.toString().hashCode() != 1083475631) {
                                throw e;
                            }
                            tables[7] = depth;
                            return;
                        }
                        // The class name followed by the method name is hashed and compared with a
                        // fixed value; if no frame matches, tables[7] is left unset.
                        if (frameName.toString().hashCode() == 1083475631) {
                            tables[7] = depth;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 1083475631) {
                        tables[7] = depth;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    // Decrypts the string with a keystream seeded by the calling frame's class and method name
    static final String toJson(String s) {
        // Builds the tables on the first call only; later calls reuse the shared array.
        if (tables == null) {
            getContext22380();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The same input decoded from callers with different class or method names gives different
        // output, because this hash seeds all four state words.
        int hashCode = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] stateMask = (int[]) tables[6];
        int state0 = hashCode ^ stateMask[0];
        int state1 = hashCode ^ stateMask[1];
        int state2 = hashCode ^ stateMask[2];
        int state3 = hashCode ^ stateMask[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sBox = (byte[]) tables[0];
        // Works on a char copy and returns a new String built from it, so s is not changed.
        char[] chars = s.toCharArray();
        // Runs once; the loop only gives break decode a labelled block to leave.
        decode: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int index;
            try {
                length = chars.length;
                index = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (index >= length) {
                        break decode;
                    }
                    // One 128-bit block covers eight chars, two 16-bit halves per state word, so
                    // index 0 and index 8 each trigger one encryption.
                    if (index % 8 == 0) {
                        // Initial AddRoundKey with key words 0-3.
                        int c0 = state0 ^ roundKeys[0];
                        int c1 = state1 ^ roundKeys[1];
                        int c2 = state2 ^ roundKeys[2];
                        int c3 = roundKeys[3] ^ state3;
                        int round;
                        // Each iteration runs two full rounds, the second after round += 4 in the
                        // body, so round is 4, 12, 20 and 28 at the top and ends at 36 after eight
                        // rounds.
                        for (round = 4; round < 36; round += 4) {
                            // Each output word takes one byte from each of the four input words,
                            // one per table, which performs ShiftRows, SubBytes and MixColumns in
                            // a single set of lookups.
                            int t0 = table0[c0 & 0xff] ^ table1[c1 >> 8 & 0xff] ^ table2[c2 >> 16 & 0xff] ^ table3[c3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = table0[c1 & 0xff] ^ table1[c2 >> 8 & 0xff] ^ table2[c3 >> 16 & 0xff] ^ table3[c0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = table0[c2 & 0xff] ^ table1[c3 >> 8 & 0xff] ^ table2[c0 >> 16 & 0xff] ^ table3[c1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = table0[c3 & 0xff] ^ table1[c0 >> 8 & 0xff] ^ table2[c1 >> 16 & 0xff] ^ table3[c2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            c0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24];
                            c1 = roundKeys[round + 1] ^ mixed;
                            c2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            c3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // Ninth full round, using key words 36-39.
                        int t0 = table0[c0 & 0xff] ^ table1[c1 >> 8 & 0xff] ^ table2[c2 >> 16 & 0xff] ^ table3[c3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = table0[c1 & 0xff] ^ table1[c2 >> 8 & 0xff] ^ table2[c3 >> 16 & 0xff] ^ table3[c0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = table0[c2 & 0xff] ^ table1[c3 >> 8 & 0xff] ^ table2[c0 >> 16 & 0xff] ^ table3[c1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = table0[c3 & 0xff] ^ table1[c0 >> 8 & 0xff] ^ table2[c1 >> 16 & 0xff] ^ table3[c2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The final round has no MixColumns, so plain S-box lookups replace the
                        // column tables, and it uses key words 40-43.
                        int last = round + 4;
                        int word0 = sBox[t0 & 0xff] & 0xff ^ (sBox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t3 >>> 24] << 24;
                        // The encrypted block replaces the state, so the next block encrypts this
                        // output (output feedback) rather than a counter.
                        state0 = roundKeys[last + 0] ^ word0;
                        int word1 = sBox[t1 & 0xff] & 0xff ^ (sBox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t0 >>> 24] << 24;
                        state1 = roundKeys[last + 1] ^ word1;
                        int word2 = sBox[t2 & 0xff] & 0xff ^ (sBox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t1 >>> 24] << 24;
                        state2 = roundKeys[last + 2] ^ word2;
                        int word3 = sBox[t3 & 0xff] & 0xff ^ (sBox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t2 >>> 24] << 24;
                        state3 = roundKeys[last + 3] ^ word3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Even positions XOR the high 16 bits of a state word and odd
                            // positions the low 16, each cut to 16 bits by the char conversion;
                            // index 3, for example, uses the low half of state1.
                            switch (index % 8) {
                                case 0:
                                    chars[index] = (char) (state0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    chars[index] ^= state0;
                                    break;
                                case 2:
                                    chars[index] = (char) (state1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= state1;
                                    break;
                                case 4:
                                    chars[index] = (char) (state2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] ^= state2;
                                    break;
                                case 6:
                                    chars[index] = (char) (state3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] ^= state3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        // Moves to the next char; step is reset before the next XOR, so each char
                        // is transformed exactly once.
                        step = index + 1;
                        index = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return new String(chars);
    }
}
