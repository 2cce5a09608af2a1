/*
 * Decodes strings by XORing each character with a keystream made by a table-driven block cipher.
 * initTables builds the shared tables array once: substitution bytes, four rotated round tables,
 * 44 round-key words, a four-word seed, and, through findCallerFrame, a stack depth. On every call
 * decrypt hashes the class and method name found at that depth of its own stack trace and mixes
 * the hash into the starting block. The key therefore depends on the call path, so the same input
 * gives different output when decrypt is reached another way.
 */
package com.dorbefen.locationmanager.location;

public class TSMotionChangeRequest$TSMotionChangeRequest {
    /**
     * Holds the lookup state. Index 0 is substitution bytes, 1 to 4 the round tables, 5 the
     * expanded round keys, 6 the seed and 7 the stack depth. It stays null until initTables
     * assigns it.
     */
    private static Object[] tables;

    /**
     * Decodes an encoded string literal. The key is derived from the class and method name
     * of a frame on the current call stack, combined with a fixed seed.
     */
    static final String decrypt(String s) {
        // Tables are built only on the first call and reused after that.
        if (tables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Hashes the class name concatenated with the method name of the frame at the stored depth
        // in this call's own stack trace.
        int hashCode = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // The four state words start as that hash XORed with each seed word. They are the block
        // the cipher encrypts to make keystream.
        int w0 = hashCode ^ seed[0];
        int w1 = hashCode ^ seed[1];
        int w2 = hashCode ^ seed[2];
        int w3 = hashCode ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] t0 = (int[]) tables[1];
        int[] t1 = (int[]) tables[2];
        int[] t2 = (int[]) tables[3];
        int[] t3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // toCharArray returns a new array, so the input String is not changed and the result is
        // built from the copy.
        char[] chars = s.toCharArray();
        // Runs exactly once. The label lets the position loop leave through break outer when every
        // character is done.
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int pos;
            Exception error;
            try {
                length = chars.length;
                pos = 0;
            } catch (Exception ex) {
                error = ex;
                continue;
            }
            while (true) {
                int step;
                try {
                    if (pos >= length) {
                        break outer;
                    }
                    // Every 8 characters the keystream block is advanced by one cipher round set
                    if (pos % 8 == 0) {
                        // Whitening step: the state is XORed with round keys 0 to 3 before any
                        // table round.
                        int s0 = w0 ^ roundKeys[0];
                        int s1 = w1 ^ roundKeys[1];
                        int s2 = w2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ w3;
                        int round;
                        // Each pass does two rounds, s to u and then u back to s. The inner round
                        // += 4 plus the header's += 4 move eight keys per pass. Round goes 4, 12,
                        // 20, 28, 36, so four passes give eight rounds using keys 4 to 35.
                        for (round = 4; round < 36; round += 4) {
                            // Each output word takes byte 0 of one state word, byte 1 of the next,
                            // and so on, through the matching table. The source words rotate by
                            // output position, and a round key is mixed in.
                            int u0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int u1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int u2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int u3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = t0[u0 & 0xff] ^ t1[u1 >> 8 & 0xff] ^ t2[u2 >> 16 & 0xff] ^ t3[u3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = t0[u1 & 0xff] ^ t1[u2 >> 8 & 0xff] ^ t2[u3 >> 16 & 0xff] ^ t3[u0 >>> 24];
                            s1 = roundKeys[round + 1] ^ mixed;
                            s2 = t0[u2 & 0xff] ^ t1[u3 >> 8 & 0xff] ^ t2[u0 >> 16 & 0xff] ^ t3[u1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = t0[u3 & 0xff] ^ t1[u0 >> 8 & 0xff] ^ t2[u1 >> 16 & 0xff] ^ t3[u2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // Ninth round, using keys 36 to 39 left by the loop's final value of
                        // round.
                        int u0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The last round uses keys 40 to 43, the final four of the 44-word array,
                        // and plain substitution bytes instead of the mixing tables.
                        int keyIndex = round + 4;
                        // Bytes are masked with 0xff before shifting so a negative byte's sign
                        // bits cannot spill into higher bytes. The top byte needs no mask because
                        // shifting by 24 pushes those bits out.
                        int out0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
                        // The cipher output replaces the state, so the block for the next 8
                        // characters is the encryption of this one, in output-feedback style.
                        w0 = roundKeys[keyIndex + 0] ^ out0;
                        int out1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
                        w1 = roundKeys[keyIndex + 1] ^ out1;
                        int out2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
                        w2 = roundKeys[keyIndex + 2] ^ out2;
                        int out3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
                        w3 = roundKeys[keyIndex + 3] ^ out3;
                    }
                    step = 0;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
                while (true) {
                    Exception caught;
                    if (step == 0) {
                        step = 3;
                        try {
                            // Each 32-bit word covers two characters. Even offsets use its high 16
                            // bits; odd offsets use the low 16 bits through the compound XOR's
                            // narrowing to char. For example, pos 10 gives pos % 8 == 2, so it
                            // uses w1 >> 16 from the block made at pos 8.
                            switch (pos % 8) {
                                case 0:
                                    chars[pos] = (char) (w0 >> 16 ^ chars[pos]);
                                    break;
                                case 1:
                                    chars[pos] ^= w0;
                                    break;
                                case 2:
                                    chars[pos] = (char) (w1 >> 16 ^ chars[pos]);
                                    break;
                                case 3:
                                    chars[pos] ^= w1;
                                    break;
                                case 4:
                                    chars[pos] = (char) (w2 >> 16 ^ chars[pos]);
                                    break;
                                case 5:
                                    chars[pos] ^= w2;
                                    break;
                                case 6:
                                    chars[pos] = (char) (w3 >> 16 ^ chars[pos]);
                                    break;
                                case 7:
                                    chars[pos] ^= w3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            caught = ex;
                            continue;
                        }
                    }
                    try {
                        // Moves to the next character. The enclosing loop then checks for the end
                        // and for a block boundary.
                        step = pos + 1;
                        pos = step;
                        break;
                    } catch (Exception ex) {
                        caught = ex;
                    }
                }
            }
        }
        // XOR undoes itself, so applying the same keystream again restores the input.
        return new String(chars);
    }

    /**
     * Replaces each of the four bytes of word with its table entry while keeping byte positions;
     * key expansion uses it. The low three bytes are masked, and the top byte's sign bits fall off
     * when shifted by 24.
     */
    private static final int substituteLeg(byte[] table, int word) {
        int fallbackPass = 0;
        int result = table[14] << 16;
        int pass = 0;
        while (pass == 0) {
            pass = 3;
            int index = word & 0xff;
            try {
                int low = table[index] & 0xff | (table[word >> 8 & 0xff] & 0xff) << 8 | (table[word >> 16 & 0xff] & 0xff) << 16;
                result = table[word >> 24 & 0xff] << 24 | low;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackPass == 0) {
            fallbackPass = 2;
            int index = word & 0x7f;
            try {
                return table[index] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    private static final int rotateRight(int value, int distance) {
        int mixed = distance + value >> 24;
        // Rotates right by distance bits. Java uses only the low five bits of a shift count, so -8
        // acts as a left shift by 24.
        return value >>> distance | value << -distance;
    }

    // Builds the substitution and round tables and expands the key into round keys
    private static final void initTables() {
        // powers lists successive values, each multiplied by 3 (value ^ value << 1) and reduced
        // with 283 whenever bit 7 was set.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int n = 0; n < 256; n++) {
            powers[n] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // The loop below writes only at indices taken from powers, so index 0 gets its value here.
        sbox[0] = 99;
        int stage = 0;
        while (true) {
            if (stage == 0) {
                stage = 2;
                try {
                    for (int n = 0; n < 255; n++) {
                        int inv = powers[255 - n];
                        int x = inv | inv << 8;
                        // x repeats inv in bits 8 to 15, so the right shifts act as byte
                        // rotations. Their XOR with 0x63 is cut to one byte by the cast.
                        sbox[powers[n]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        int s = sbox[n] & 0xff;
                        int doubled = s << 1 ^ (s >>> 7) * 283;
                        // Packs s and its doubled value into a column word: doubled in byte 0, s
                        // in bytes 1 and 2, s ^ doubled in byte 3. t1, t2 and t3 are the same word
                        // rotated left by 8, 16 and 24 bits, one table per byte position.
                        int word = (s << 8 ^ ((s ^ doubled) << 24 ^ s << 16) ^ doubled) & ~0;
                        t0[n] = word;
                        t1[n] = word << 8 | word >>> -8;
                        t2[n] = word << 16 | word >>> -16;
                        t3[n] = word >>> -24 | word << 24;
                    }
                    // Round constants double each step with the same reduction. Only entries 0 to
                    // 9 are read, since index / 4 - 1 reaches 9 at index 40.
                    int rc = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = rc;
                        rc = (rc >>> 7) * 283 ^ rc << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // The 16 key bytes are read as four little-endian words into expanded[0] to
            // expanded[3].
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage++;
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
                // 44 words: four from the key and 40 derived, giving the eleven groups of four
                // that decrypt reads as keys 0 to 43.
                int[] expanded = new int[44];
                int expandStage = 0;
                expansion: while (expandStage == 0) {
                    expandStage += 3;
                    int wordIndex = 0;
                    int offset = 0;
                    words: while (true) {
                        int readStage = 0;
                        while (true) {
                            if (readStage == 0) {
                                readStage += 3;
                                // Reads one word per pass; once offset reaches 16, control falls
                                // through to the derivation loop.
                                if (offset < 16) {
                                    int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // key[offset] becomes the low byte. The top byte is left
                                        // unmasked because its sign bits shift out.
                                        expanded[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        wordIndex++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            // Each new word is the previous word XORed with the word four back. At
                            // every fourth index the previous word is first rotated, substituted
                            // and XORed with a constant. For example, index 4 uses
                            // rotateRight(expanded[3], 8), substitution and rcon[0], then XOR with
                            // expanded[0].
                            while (index < 44) {
                                // (i >> 2) * 4 + (i & 3) equals i for any non-negative i, so these
                                // are plain array indices.
                                int prev = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int temp = expanded[prev];
                                    if (index % 4 == 0) {
                                        temp = substituteLeg(sbox, rotateRight(temp, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    expanded[(index >> 2) * 4 + (index & 3)] = temp ^ expanded[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception e) {
                                    continue expansion;
                                }
                            }
                            break words;
                        }
                    }
                    break;
                }
                int[] seed = {0, 0, 0, 0};
                Object[] state = new Object[8];
                state[0] = sbox;
                state[1] = t0;
                state[2] = t1;
                state[3] = t2;
                state[4] = t3;
                state[5] = expanded;
                state[6] = seed;
                // tables must be assigned before findCallerFrame runs, because that method writes
                // the depth into tables[7].
                tables = state;
                findCallerFrame();
                return;
            }
        }
    }

    // Stores the stack depth of the frame whose class and method name match the expected hash
    private static final void findCallerFrame() {
        // Set when getting or walking the stack trace throws; the next pass then stores depth 3.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Scans from depth 1 and returns at the first frame whose class name plus method
                // name hashes to the constant.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder builder = new StringBuilder();
                    int attempt = 0;
                    lookup: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (attempt != 0) {
                                    // If appending the names threw an Exception, 4 is stored. The
                                    // scan still goes on, and a later match overwrites it.
                                    tables[7] = 4;
                                    break lookup;
                                }
                                try {
                                    appended = builder.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    attempt = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // An Error while appending is rethrown unless the partial text already
                            // matches.
                            if (builder.toString().hashCode() != -1904879791) {
                                throw e;
                            }
                            tables[7] = depth;
                            return;
                        }
                        if (appended.toString().hashCode() == -1904879791) {
                            tables[7] = depth;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == -1904879791) {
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
}
