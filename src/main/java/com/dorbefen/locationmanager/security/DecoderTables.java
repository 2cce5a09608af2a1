/*
 * Turns a string into another of the same length by XORing each character with a key stream.
 * initTables runs once: it builds an S-box, four round tables, round constants and 44 round-key
 * words, stores them with a four-word seed block in the shared tables array, and then has
 * locateCaller record a stack depth in the array's last slot. decrypt hashes the class and method
 * name found at that depth to seed a four-word state. It runs that state through ten AES-style
 * table rounds once per 8 characters and XORs each character with one 16-bit half of a state word.
 * The stream does not depend on the text, so a second call from the same frame restores the input.
 */
package com.dorbefen.locationmanager.security;

public class DecoderTables {
    /**
     * Slot layout is 0 S-box, 1 to 4 round tables, 5 round keys, 6 seed block and 7 boxed stack
     * index. The array is null until the first decrypt call runs initTables.
     */
    private static Object[] tables;

    // The key stream is seeded from the class and method name of the frame found by locateCaller
    static final String decrypt(String text) {
        // The setup is lazy and unlocked, so the first call on any thread builds every table.
        if (tables == null) {
            initTables();
        }

        // tables[7] is a depth fixed at setup and reused on every call. Moving a call site to
        // another method or nesting level changes this hash, and with it the whole key stream.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int hash = (stack[((Integer)tables[7])].getClassName() + stack[((Integer)tables[7])].getMethodName()).hashCode();
        // The four state words start as the caller hash XOR each word of the seed block in
        // tables[6].
        int offset = hash ^ ((int[])tables[6])[0];
        int salt = hash ^ ((int[])tables[6])[1];
        int nonce = hash ^ ((int[])tables[6])[2];
        int result = hash ^ ((int[])tables[6])[3];
        int[] RK = ((int[])tables[5]);
        int[] dC = ((int[])tables[1]);
        int[] d0 = ((int[])tables[2]);
        int[] d1 = ((int[])tables[3]);
        int[] d2 = ((int[])tables[4]);
        byte[] invSBox = ((byte[])tables[0]);
        char[] input = text.toCharArray();
        // Characters are taken in groups of eight, with one 128-bit state block per group and two
        // characters per 32-bit word.
        for (int i=0,kL=input.length;i<kL;i++) {
            // At i = 0, 8, 16, ... the state block is replaced by its encryption under RK. A
            // 20-character string therefore refreshes the state three times, at 0, 8 and 16.
            if (i%8 == 0) {
                // The first round key, RK[0..3], is XORed into the state.
                int t0 = offset ^ RK[0];
                int t1 = salt ^ RK[1];
                int t2 = nonce ^ RK[2];
                int t3 = result ^ RK[3];
                int j;
                // Each pass does two rounds, with keys at j and at j+4. So j = 4, 12, 20 and 28
                // give eight rounds and leave j at 36.
                for (j=4;j<36;j+=4) {
                    int a0 = dC[(t0)&0xFF] ^ d0[(t1>>>8)&0xFF] ^ d1[(t2>>>16)&0xFF] ^ d2[t3>>>24] ^ RK[j];
                    int a1 = dC[(t1)&0xFF] ^ d0[(t2>>>8)&0xFF] ^ d1[(t3>>>16)&0xFF] ^ d2[t0>>>24] ^ RK[j+1];
                    int a2 = dC[(t2)&0xFF] ^ d0[(t3>>>8)&0xFF] ^ d1[(t0>>>16)&0xFF] ^ d2[t1>>>24] ^ RK[j+2];
                    int a3 = dC[(t3)&0xFF] ^ d0[(t0>>>8)&0xFF] ^ d1[(t1>>>16)&0xFF] ^ d2[t2>>>24] ^ RK[j+3];
                    j += 4;
                    t0 = dC[(a0)&0xFF] ^ d0[(a1>>>8)&0xFF] ^ d1[(a2>>>16)&0xFF] ^ d2[a3>>>24] ^ RK[j];
                    t1 = dC[(a1)&0xFF] ^ d0[(a2>>>8)&0xFF] ^ d1[(a3>>>16)&0xFF] ^ d2[a0>>>24] ^ RK[j+1];
                    t2 = dC[(a2)&0xFF] ^ d0[(a3>>>8)&0xFF] ^ d1[(a0>>>16)&0xFF] ^ d2[a1>>>24] ^ RK[j+2];
                    t3 = dC[(a3)&0xFF] ^ d0[(a0>>>8)&0xFF] ^ d1[(a1>>>16)&0xFF] ^ d2[a2>>>24] ^ RK[j+3];
                }
                // The ninth round uses RK[36..39].
                int a0 = dC[(t0)&0xFF] ^ d0[(t1>>>8)&0xFF] ^ d1[(t2>>>16)&0xFF] ^ d2[t3>>>24] ^ RK[j];
                int a1 = dC[(t1)&0xFF] ^ d0[(t2>>>8)&0xFF] ^ d1[(t3>>>16)&0xFF] ^ d2[t0>>>24] ^ RK[j+1];
                int a2 = dC[(t2)&0xFF] ^ d0[(t3>>>8)&0xFF] ^ d1[(t0>>>16)&0xFF] ^ d2[t1>>>24] ^ RK[j+2];
                int a3 = dC[(t3)&0xFF] ^ d0[(t0>>>8)&0xFF] ^ d1[(t1>>>16)&0xFF] ^ d2[t2>>>24] ^ RK[j+3];
                j += 4;
                // The last round has no column mixing: each byte only goes through the S-box
                // before RK[40..43] is applied. The top byte needs no mask because the shift by 24
                // drops its sign bits.
                int result0 = (((invSBox[(a0)&0xFF]) & 0xFF) ^ (((invSBox[(a1>>>8)&0xFF]) & 0xFF)<<8) ^ (((invSBox[(a2>>>16)&0xFF]) & 0xFF)<<16) ^ ((invSBox[a3>>>24])<<24)) ^ RK[j];
                offset = result0;

                int result1 = (((invSBox[(a1)&0xFF]) & 0xFF) ^ (((invSBox[(a2>>>8)&0xFF]) & 0xFF)<<8) ^ (((invSBox[(a3>>>16)&0xFF]) & 0xFF)<<16) ^ ((invSBox[a0>>>24])<<24)) ^ RK[j+1];
                salt = result1;
                int result2 = (((invSBox[(a2)&0xFF]) & 0xFF) ^ (((invSBox[(a3>>>8)&0xFF]) & 0xFF)<<8) ^ (((invSBox[(a0>>>16)&0xFF]) & 0xFF)<<16) ^ ((invSBox[a1>>>24])<<24)) ^ RK[j+2];
                nonce = result2;
                int result3 = (((invSBox[(a3)&0xFF]) & 0xFF) ^ (((invSBox[(a0>>>8)&0xFF]) & 0xFF)<<8) ^ (((invSBox[(a1>>>16)&0xFF]) & 0xFF)<<16) ^ ((invSBox[a2>>>24])<<24)) ^ RK[j+3];
                result = result3;
            }

            // Even positions use the high 16 bits of a word, since the char cast after the shift
            // keeps bits 16 to 31, and odd positions use the low 16. For example, i = 13 gives 13
            // % 8 = 5, which is the low half of nonce.
            switch (i%8) {
                case 0:
                    input[i] = (char) (input[i] ^ (offset >> 16));
                    break;
                case 1:
                    input[i] = (char) (input[i] ^ offset);
                    break;
                case 2:
                    input[i] = (char) (input[i] ^ (salt >> 16));
                    break;
                case 3:
                    input[i] = (char) (input[i] ^ salt);
                    break;
                case 4:
                    input[i] = (char) (input[i] ^ (nonce >> 16));
                    break;
                case 5:
                    input[i] = (char) (input[i] ^ nonce);
                    break;
                case 6:
                    input[i] = (char) (input[i] ^ (result >> 16));
                    break;
                case 7:
                    input[i] = (char) (input[i] ^ result);
                    break;
            }
        }
        return new String(input);
    }
    /**
     * Replaces each of the four bytes of word with its S-box entry while keeping byte order. Each
     * index is masked to 0..255.
     */
    final private static int subWord(byte[] invSBox, int word) {
        int result = invSBox[14] <<16;
        try {
            result = ((((invSBox[(word)&0xFF]) & 0xFF) | (((invSBox[(word>>8)&0xFF]) & 0xFF)<<8) | (((invSBox[(word>>16)&0xFF]) & 0xFF)<<16) | ((invSBox[(word>>24)&0xFF])<<24)));
            return result;
        } catch (Exception e) {}
        try {
            return invSBox[word & 0x7F] >> 8;
        } catch (Exception e) {}
        return result;
    }
    /**
     * Rotates w right by r bits. Java uses only the low five bits of a shift count, so w << -r
     * shifts by 32 - r; r = 8 moves byte 1 into byte 0.
     */
    final private static int rotateRight(int w, int r) {
        int mixed = r + w >> 24;
        return w >>> r | w << -r;
    }
    // Stores in tables[7] the index of the stack frame whose class and method name match the expected hash
    final private static void locateCaller() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Scanning starts at index 1 and stops at the first frame whose class name plus method
            // name hashes to 1773330754. If no frame matches, tables[7] keeps whatever it held.
            for (int index=1,len=stack.length;index<len;index++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stack[index].getClassName()).append(stack[index].getMethodName());
                } catch (Exception e) {
                    // A failure on one frame records 4 but does not stop the scan, so a later
                    // match still overwrites it.
                    tables[7] = 4;
                } catch (Error e) {
                    // An Error is rethrown unless the name built so far already gives the wanted
                    // hash.
                    if (sb.toString().hashCode() != 1773330754) {
                        throw e;
                    }
                    tables[7] = index;
                    return;
                }
                if (sb.toString().hashCode() == 1773330754) {
                    tables[7] = index;
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception outside the per-frame block records index 3.
            tables[7] = 3;
        }
    }
    /**
     * Order matters here: the S-box needs the log table, the round tables and key schedule need
     * the S-box, and locateCaller writes into the finished tables array.
     */
    final private static void initTables() {
        final int[] aLOGTABLE = new int[256]; // anti-logarithms-table
        final byte[] S = new byte[256]; // sBox
        final int[] table0 = new int[256], table1 = new int[256], table2 = new int[256], table3 = new int[256];
        final int[] RC = new int[30];

        final int p = 283;
        int I = 1;
        int c = 0x63;
        for (int i=0;i<256;i++) {
            aLOGTABLE[i] = I;
            I ^= (I << 1) ^ ((((I >>> 7))) * p);
        }
        S[0] = (byte) c; // special case for sbox 0x00
        try {
            // Build the S-box from the log table
            for (int i=0;i<0xFF;i++) {
                // aLOGTABLE[255 - i] is the inverse of aLOGTABLE[i], because their exponents add
                // to 255 and 3^255 = 1. As i runs 0..254 each nonzero index is written once, and
                // zero has no power of 3, so S[0] keeps the value set above.
                I = aLOGTABLE[0xFF-i];
                // Copying the byte into bits 8 to 15 makes the right shifts by 4, 5, 6 and 7 act
                // as left rotations of the low byte by 4, 3, 2 and 1. The byte cast below drops
                // everything above bit 7.
                I |= I << 8;
                I = (I ^ (I >> 4) ^ (I >> 5) ^ (I >> 6) ^ (I >> 7) ^ c);
                S[aLOGTABLE[i]] = (byte)I;
            }

            // Compute the round tables from the S-box
            for (int i=0;i<256;i++) {
                int uChar = S[i]&0xFF;
                // doubled is 2·s in GF(2^8); for example, s = 0x80 gives 0x100 ^ 0x11B = 0x1B.
                int doubled = (uChar << 1) ^ ((uChar >>> 7) * p);
                // Packs the bytes from low to high as 2s, s, s, 3s, where 3s = s ^ 2s.
                int a3 = (uChar << 8) ^ ((uChar ^ doubled) << 24) ^ (uChar << 16) ^ doubled;

                // Generate tables
                table0[i] = a3;
                // The other three tables are the same word rotated left by 8, 16 and 24 bits, so
                // one byte lookup per table covers every column position.
                table1[i] = (a3 << 8) | (a3 >>> 24);
                table2[i] = (a3 << 16) | (a3 >>> 16);
                table3[i] = (a3 >>> 8) | (a3 << 24);
            }
            // Compute the round constants
            for (int i=0,rcon=1;i<30;i++) {
                RC[i] = rcon;
                // Doubles rcon in GF(2^8), giving 1, 2, 4, ..., 0x80, then 0x1B and 0x36. The key
                // schedule reads only RC[0..9].
                rcon = ((rcon << 1) ^ (p * (rcon >>> 7)));
            }
        } catch (Exception e) {
            // continue with the tables built so far
        }

        // The sixteen key bytes are read four at a time into little-endian words below.
        byte[] SECRET_KEY = new byte[16];
        SECRET_KEY[0] = (byte) 0x00;
        SECRET_KEY[1] = (byte) 0x00;
        SECRET_KEY[2] = (byte) 0x00;
        SECRET_KEY[3] = (byte) 0x00;
        SECRET_KEY[4] = (byte) 0x00;
        SECRET_KEY[5] = (byte) 0x00;
        SECRET_KEY[6] = (byte) 0x00;
        SECRET_KEY[7] = (byte) 0x00;
        SECRET_KEY[8] = (byte) 0x00;
        SECRET_KEY[9] = (byte) 0x00;
        SECRET_KEY[10] = (byte) 0x00;
        SECRET_KEY[11] = (byte) 0x00;
        SECRET_KEY[12] = (byte) 0x00;
        SECRET_KEY[13] = (byte) 0x00;
        SECRET_KEY[14] = (byte) 0x00;
        SECRET_KEY[15] = (byte) 0x00;

        // Encryption round keys
        final int[] eRK = new int[4*(16/4+7)];
        // 4*(16/4+7) = 44 words, which is eleven four-word round keys matching the RK[0..43] that
        // decrypt reads.
        try {
            int[] key = new int[SECRET_KEY.length / 4];
            for (int j = 0, i=0,kSL=SECRET_KEY.length;i<kSL;i += 4, j++) {
                // Byte i is the low byte; for example, bytes 01 02 03 04 pack as 0x04030201.
                key[j] =  (SECRET_KEY[i] & 0xFF) |
                        (SECRET_KEY[i + 1] & 0xFF) << 8 |
                        (SECRET_KEY[i + 2] & 0xFF) << 16 |
                        (SECRET_KEY[i + 3] & 0xFF) << 24;
            }

            int temp;
            int j;
            for (j = 0,temp=0, temp=0;j<key.length;j++) {
                eRK[j] = key[j];
            }
            // Here j is 4. Every fourth word (i = 4, 8, ..., 40) mixes in the S-box of the
            // previous word rotated by one byte, plus RC[i/4 - 1]; for example, i = 4 uses RC[0] =
            // 1.
            for (int i=j;i<eRK.length;) {
                temp = eRK[i-1];
                if (i%j == 0) {
                    temp = subWord(S, rotateRight(temp, 8))^RC[(i/j)-1];
                }
                eRK[i] = eRK[i-j]^temp;
                i++;
            }
        } catch (Exception e) {
            // continue with the round keys built so far
        }
        // The array must be stored before locateCaller runs, because that method fills slot 7,
        // which starts as null.
        tables = new Object[]{S, table0, table1, table2, table3, eRK, (new int[4]), null};
        locateCaller();
        // END OF PRECOMPUTION BLOCK
    }
}
