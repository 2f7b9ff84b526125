/*
 * Builds the AES field arithmetic, S-boxes and lookup tables from scratch, expands a 16-byte key
 * into round keys, and encrypts one 16-byte block with them. encryptBlock always calls setKey
 * first, and setKey calls initTables before the key schedule, so every table is rebuilt on each
 * call. The key schedule writes encKeys in forward round order and decKeys in reverse order, then
 * passes the inner decryption keys through the inverse MixColumns tables. All of this state lives
 * in instance fields shared by these calls, and only setKey is synchronized.
 */
package app.crypto;

import java.security.InvalidKeyException;

public final class AesCipher {

    /**
     * Block length in bytes; setKey also requires the key to be exactly this long.
     */
    private final int blockSize = 16;
    /**
     * Words per block (state columns); also the size of the 4x4 mix matrices and, doubled, the 8
     * bits of a byte.
     */
    private final int blockWords = 4;
    /**
     * expTable[i] is 3 to the power i in GF(2^8), and logTable is its inverse, so products become
     * sums of logs taken modulo 255.
     */
    private final int[] expTable = new int[256];
    private final int[] logTable = new int[256];
    /**
     * sBox and invSBox are inverse permutations of 0..255, filled by initTables.
     */
    private final byte[] sBox = new byte[256];
    private final byte[] invSBox = new byte[256];
    /**
     * Each entry packs the four field products of sBox[i] with one row of TC into an int, with the
     * row's first coefficient in the top byte. One lookup per byte then does SubBytes and
     * MixColumns together.
     */
    private final int[] encTable0 = new int[256];
    private final int[] encTable1 = new int[256];
    private final int[] encTable2 = new int[256];
    private final int[] encTable3 = new int[256];
    /**
     * Same packing, using invSBox[i] and the rows of TF, the inverse of TC.
     */
    private final int[] invSboxTable0 = new int[256];
    private final int[] invSboxTable1 = new int[256];
    private final int[] invSboxTable2 = new int[256];
    private final int[] invSboxTable3 = new int[256];
    /**
     * Rows of TF applied to i itself, with no S-box; setKey uses them to transform the inner
     * decryption round keys.
     */
    private final int[] invMixTable0 = new int[256];
    private final int[] invMixTable1 = new int[256];
    private final int[] invMixTable2 = new int[256];
    private final int[] invMixTable3 = new int[256];
    /**
     * rcon[b] holds 2 to the power b in the field; a 16-byte key with three rounds reads only
     * indices 0 to 2.
     */
    private final byte[] rcon = new byte[30];
    /**
     * Round keys indexed [round][word], with rounds+1 rows of 4 words; decKeys holds the same
     * words in reverse round order.
     */
    private int[][] encKeys;
    private int[][] decKeys;
    private int rounds;

    public AesCipher() {}

    /**
     * Derives every table from expTable, so the exp/log step must come first. setKey calls this on
     * each key.
     */
    private void initTables() {
        int i;
        int b;
        int p0;
        expTable[0] = 1;
        // Each step multiplies the previous power by 3, so expTable[1] = 3 and expTable[2] = 3 ^ 6
        // = 5. The powers repeat with period 255, which is why log sums below are reduced modulo
        // 255.
        for (i = 1; i < 256; i = i + 1) {
            b = expTable[i - 1];
            b = b ^ (b << 1);
            // multiply by x + 1 (generator 3)
            if ((b & 0x100) != 0) {
                // reduce by x^8 + x^4 + x^3 + x + 1
                //     = 0x11b  (for AES)
                b = b ^ 0x11b;
            }
            expTable[i] = b;
        }

        // logTable[0] is never set, and logTable[1] keeps its default 0, matching expTable[0] = 1.
        // Callers skip zero operands because 0 has no logarithm.
        for (i = 1; i < 255; i = i + 1)
            logTable[expTable[i]] = i;

        //
        // calculate the sBox
        //
        byte[][] TA = {
            // TA = the affine transformation matrix
            {1, 1, 1, 1, 1, 0, 0, 0},
            {0, 1, 1, 1, 1, 1, 0, 0},
            {0, 0, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 1, 1, 1, 1, 1},
            {1, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 0, 0, 0, 1, 1, 1},
            {1, 1, 1, 0, 0, 0, 1, 1},
            {1, 1, 1, 1, 0, 0, 0, 1}
        };

        // v = the vertical vector used in the 
        //     affine transformation
        byte[] v = {0, 1, 1, 0, 0, 0, 1, 1};

        // TE[i] holds the 8 bits of the inverse of i, most significant bit at index 0. Row 0 stays
        // all zero, so 0 maps to the affine constant alone.
        byte[][] TE = new byte[256][blockSize / 2];
        // The inverse of 1 is 1 and is set directly, since the loop starts at 2; index 7 is the
        // least significant bit.
        TE[1][7] = 1;
        for (i = 2; i < 256; i = i + 1) {
            // The inverse is found through logs: 3^(255 - log i) times 3^(log i) gives 3^255 = 1.
            // For example, i = 3 has log 1 and gives expTable[254].
            p0 = expTable[255 - logTable[i]];
            for (int bh = 0; bh < blockWords * 2; bh = bh + 1)
                 TE[i][bh] = (byte)((p0 >>> (7 - bh)) & 0x01);
                 // bits of the multiplicative inverse,
                 // taken from the log and exp tables
        } // for i

	
	// TB[i] = TA times TE[i] plus v over GF(2): multiplying is AND and adding is XOR, so each
	// output bit starts at v[ip] and flips once for each matching pair of set bits.
	byte[][] TB = new byte[256][blockWords * 2];
        for (i = 0; i < 256; i = i + 1) {
            for (int ip = 0; ip < 8; ip = ip + 1) {
                TB[i][ip] = v[ip];
                for (int j0 = 0; j0 < 8; j0 = j0 + 1)
                    TB[i][ip] = (byte)(TB[i][ip] ^ (TA[ip][j0] * TE[i][j0]));
            } // for ip
        }
        //
        // calculate the sBox and the invSBox
        //
        for (i = 0; i < 256; i = i + 1) {
            // Reassembles the bits with index 0 as the top bit, the same order TE used.
            sBox[i] = (byte) (TB[i][0] << 7);
            for (int j0 = 1; j0 < 8; j0 = j0 + 1) {
                sBox[i] ^= (TB[i][j0] << (7 - j0));
            } // for j0
            // Because sBox is a permutation, each slot is written exactly once, which makes
            // invSBox its inverse. The & 0xFF turns the signed byte into a valid index.
            invSBox[(sBox[i] & 0xFF)] = (byte)i;
        }
        
        //
        // calculate the other tables
        //
        byte[][] TC = {
            {2, 1, 1, 3}, // TC = the column generation matrix
            {3, 2, 1, 1},
            {1, 3, 2, 1},
            {1, 1, 3, 2}
        };

        byte[][] TD = new byte[blockWords][blockWords * 2];
        // initialize TD to the inverse matrix of TC
        for (i = 0; i < blockWords; i = i + 1) {
            for (int j0 = 0; j0 < blockWords; j0 = j0 + 1)
                TD[i][j0] = TC[i][j0];
            TD[i][i + blockWords] = 1;
        } // for i
        byte[][] TF = new byte[blockWords][blockWords];
        // For each column k: find a nonzero pivot, scale its row so the pivot becomes 1, then
        // clear column k in every other row.
        for (int k = 0; k < blockWords; k++) {
            // A zero pivot is swapped with the first lower row that is nonzero in column k. If no
            // such row exists, the matrix has no inverse and a RuntimeException ends table
            // building.
            if (TD[k][k] == 0) {
                for (i = k + 1; i < blockWords; i++) {
                    if (TD[i][k] != 0)
                        break;
                }
                if (i == blockWords)
                    throw new RuntimeException("G matrix is not invertible");
                for (int j = 0; j < blockWords * 2; j++) {
                    byte tmp = TD[k][j];
                    TD[k][j] = TD[i][j];
                    TD[i][j] = tmp;
                }
            } // if TD[k][k] == 0
            // The pivot is saved before scaling, because the scaling loop overwrites TD[k][k] when
            // j reaches k.
            byte akkinv = TD[k][k];
            // Divides by the pivot by subtracting logs; adding 255 keeps the index nonnegative.
            // For example, dividing a value by itself gives expTable[255 % 255] = 1. Zero entries
            // are skipped because they have no log.
            for (int j = 0; j < blockWords * 2; j++) {
                // let the diagonal entry be 1
                if (TD[k][j] != 0)
                    TD[k][j] = (byte)expTable[(255 + logTable[TD[k][j] & 0xFF] - logTable[akkinv & 0xFF]) % 255];
            } // for j
            // Subtracts (XORs) TD[i][k] times the pivot row from each other row. j starts after k
            // so the factor TD[i][k] stays unchanged during the loop and is cleared only
            // afterwards. Earlier columns of the pivot row are already zero, so skipping them
            // loses nothing.
            for (i = 0; i < blockWords; i++) {
                if (i != k) {
                    for (int j = k + 1; j < blockWords * 2; j++) {
                        // let the i'th entry of the k'th column zero
                        TD[i][j] ^= gfMultiply(TD[k][j], TD[i][k]);
                    } // for j
                    TD[i][k] = 0;
                }
            } // for i
        }

        // TF takes the right half of TD, the inverse of TC.
        for (i = 0; i < blockWords; i++)
            for (int j = 0; j < blockWords; j++)
                TF[i][j] = TD[i][j + blockWords];

        // p0 holds a signed byte, so S-box values above 127 are negative here; multiplyWord masks
        // them with & 0xFF and treats any nonzero value as nonzero.
        for (i = 0; i < 256; i = i + 1) {
            // encryption table
            p0 = sBox[i];
            encTable0[i] = multiplyWord(p0, TC[0]);
            encTable1[i] = multiplyWord(p0, TC[1]);
            encTable2[i] = multiplyWord(p0, TC[2]);
            encTable3[i] = multiplyWord(p0, TC[3]); // 4 tables in total

            //invTable
            p0 = invSBox[i];
            invSboxTable0[i] = multiplyWord(p0, TF[0]);
            invSboxTable1[i] = multiplyWord(p0, TF[1]);
            invSboxTable2[i] = multiplyWord(p0, TF[2]);
            invSboxTable3[i] = multiplyWord(p0, TF[3]);
            invMixTable0[i] = multiplyWord(i, TF[0]);
            invMixTable1[i] = multiplyWord(i, TF[1]);
            invMixTable2[i] = multiplyWord(i, TF[2]);
            invMixTable3[i] = multiplyWord(i, TF[3]);

        } // for i

        //
        // calculate the round constants
        //
        rcon[0] = 1;
        // r0 doubles in the field at each step: 1, 2, 4, up to 0x80, then 0x100 reduced by 0x11b
        // gives 0x1b.
        int r0 = 1;
        for (b = 1; b < 30; b = b + 1) {
            r0 = gfMultiply(2, r0);
            rcon[b] = (byte)r0;
        }

    } // InitTables

    /**
     * Multiplies a by each of the four coefficients in b and packs the products into one int, with
     * b[0]'s product in the top byte. For example, a = 1 with b = {2,1,1,3} gives 0x02010103. A
     * zero a or a zero coefficient gives a zero byte, which avoids taking the log of 0.
     */
    private final int multiplyWord(int a, byte[] b) {
        if (a == 0) return 0;
        int r0;
        int t0;
        int t1;
        int t2;
        // log a is computed once and reused for all four products.
        t1 = logTable[a & 0xFF];
        if (b[0] != 0)
            t2 = (expTable[(t1 + logTable[b[0] & 0xFF]) % 255]) & 0xFF;
        else
            t2 = 0;
        if (b[1] != 0)
            t0 = (expTable[(t1 + logTable[b[1] & 0xFF]) % 255]) & 0xFF;
        else
            t0 = 0;
        // Bytes enter from the right and are shifted left, so after the last shift b[3]'s product
        // sits in the low byte.
        r0 = (t2 << 8) ^ t0;
        if (b[2] != 0)
            t0 = (expTable[(t1 + logTable[b[2] & 0xFF]) % 255]) & 0xFF;
        else
            t0 = 0;
        r0 = (r0 << 8) ^ t0;
        if (b[3] != 0)
            t0 = (expTable[(t1 + logTable[b[3] & 0xFF]) % 255]) & 0xFF;
        else
            t0 = 0;
        r0 = (r0 << 8) ^ t0;
        return r0;
    } // multiply

    /**
     * Encrypts bytes 0 to 15 of abyte0 under cipherKey and returns an array as long as abyte0, of
     * which only indices 0 to 15 are written. A key that setKey rejects is printed, not rethrown.
     */
    public byte[] encryptBlock(byte[] abyte0, byte[] cipherKey){
        try {
            setKey(cipherKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte abyte1[] = new byte[abyte0.length];
    // Now when we've generated our keys, we have to encrypt the plaintext_block:
        int t0 = ((abyte0[0] & 0xFF) << 24 | (abyte0[1] & 0xFF) << 16 | (abyte0[2] & 0xFF) << 8 | abyte0[3] & 0xFF) ^ encKeys[0][0];
        // Each group of four bytes forms one big-endian word (bytes 01 02 03 04 give 0x01020304),
        // and round key 0 is XORed in as the initial AddRoundKey.
        int t1 = ((abyte0[4] & 0xFF) << 24 | (abyte0[5] & 0xFF) << 16 | (abyte0[6] & 0xFF) << 8 | abyte0[7] & 0xFF) ^ encKeys[0][1];
        int t2 = ((abyte0[8] & 0xFF) << 24 | (abyte0[9] & 0xFF) << 16 | (abyte0[10] & 0xFF) << 8 | abyte0[11] & 0xFF) ^ encKeys[0][2];
        int t3 = ((abyte0[12] & 0xFF) << 24 | (abyte0[13] & 0xFF) << 16 | (abyte0[14] & 0xFF) << 8 | abyte0[15] & 0xFF) ^ encKeys[0][3];
        // Runs the full rounds 1 to rounds-1, which is two rounds when rounds is 3; the final
        // round, without MixColumns, follows the loop.
        for (int roundctr = 1; roundctr < rounds; roundctr++) {
            int[] ai = encKeys[roundctr];
            int[] ao = encTable0; // SubBytes, ShiftRows & Mix Columns
            int[] ap = encTable1; // for encryPtion
            int[] aq = encTable2;
            int[] ar = encTable3;
            // Output word c takes its top byte from t_c, then bytes from t_(c+1), t_(c+2) and
            // t_(c+3), indices mod 4. This byte selection performs ShiftRows, and the tables
            // supply SubBytes and MixColumns.
            int i1 = ao[(t0 >>> 24) & 0xFF] ^
                     ap[(t1 >>> 16) & 0xFF] ^
                     aq[(t2 >>> 8) & 0xFF] ^
                     ar[t3 & 0xFF] ^ ai[0];
            int j1 = ao[(t1 >>> 24) & 0xFF] ^
                     ap[(t2 >>> 16) & 0xFF] ^
                     aq[(t3 >>> 8) & 0xFF] ^
                     ar[t0 & 0xFF] ^ ai[1];

            int k1 = ao[(t2 >>> 24) & 0xFF] ^
                     ap[(t3 >>> 16) & 0xFF] ^
                     aq[(t0 >>> 8) & 0xFF] ^
                     ar[t1 & 0xFF] ^ ai[2];

            int l1 = ao[(t3 >>> 24) & 0xFF] ^
                     ap[(t0 >>> 16) & 0xFF] ^
                     aq[(t1 >>> 8) & 0xFF] ^
                     ar[t2 & 0xFF] ^ ai[3];

            // All four new words are computed before any t is overwritten, because each one reads
            // all four old words.
            t0 = i1;
            t1 = j1;
            t2 = k1;
            t3 = l1;
        }
    // The output of the encryption are the words t0, t1, t2 and t3 from the above described algorithm.
    // The final round do not do the Mix Columns,

        int ai1[] = encKeys[rounds];
        // Uses the same byte selection as the full rounds but through sBox alone. Each key byte is
        // taken by shifting the key word, and the (byte) cast drops every bit above the low eight.
        int j2 = ai1[0]; // SubBytes, ShiftRows
        abyte1[0] = (byte) (sBox[(t0 >>> 24) & 0xFF] ^ (j2 >>> 24));
        abyte1[1] = (byte) (sBox[(t1 >>> 16) & 0xFF] ^ (j2 >>> 16));
        abyte1[2] = (byte) (sBox[(t2 >>> 8) & 0xFF] ^ (j2 >>> 8));
        abyte1[3] = (byte) (sBox[t3 & 0xFF] ^ j2);
        int k2 = ai1[1];
        abyte1[4] = (byte) (sBox[(t1 >>> 24) & 0xFF] ^ (k2 >>> 24));
        abyte1[5] = (byte) (sBox[(t2 >>> 16) & 0xFF] ^ (k2 >>> 16));
        abyte1[6] = (byte) (sBox[(t3 >>> 8) & 0xFF] ^ (k2 >>> 8));
        abyte1[7] = (byte) (sBox[t0 & 0xFF] ^ k2);
        int l2 = ai1[2];
        abyte1[8] = (byte) (sBox[(t2 >>> 24) & 0xFF] ^ (l2 >>> 24));
        abyte1[9] = (byte) (sBox[(t3 >>> 16) & 0xFF] ^ (l2 >>> 16));
        abyte1[10] = (byte) (sBox[(t0 >>> 8) & 0xFF] ^ (l2 >>> 8));
        abyte1[11] = (byte) (sBox[t1 & 0xFF] ^ l2);
        int i3 = ai1[3]; // and AddRoundKey
        abyte1[12] = (byte) (sBox[(t3 >>> 24) & 0xFF] ^ (i3 >>> 24));
        abyte1[13] = (byte) (sBox[(t0 >>> 16) & 0xFF] ^ (i3 >>> 16));
        abyte1[14] = (byte) (sBox[(t1 >>> 8) & 0xFF] ^ (i3 >>> 8));
        abyte1[15] = (byte) (sBox[t2 & 0xFF] ^ i3);
        return abyte1;

    }

    /**
     * Checks the key, rebuilds the tables, then fills encKeys and decKeys.
     */
    public synchronized void setKey(byte[] cipherKey) throws InvalidKeyException {
        if (cipherKey == null)
            throw new InvalidKeyException("No key");
        // A null key or any length other than 16 bytes throws InvalidKeyException before any field
        // changes.
        if (cipherKey.length != blockSize) // we is here just interested in a 16 Byte key
            throw new InvalidKeyException("Wrong Key Length; Samsung TV must have 16 Key length");

        // The tables must exist before expansion, because the schedule reads sBox and rcon.
        initTables();

        rounds = 3;

        encKeys = new int[rounds + 1][4]; // round key
        decKeys = new int[rounds + 1][4];

        // Total round-key words: (3 + 1) * 4 = 16.
        int rk = (rounds + 1) * blockWords; // rk total nr of keys
        int Nk = cipherKey.length / 4; // Nk = 4
        // kermit holds the Nk most recent schedule words; each outer pass overwrites it with the
        // next Nk words.
        int[] kermit = new int[Nk];
        // Packs the key four bytes per big-endian word; roundctr here is a byte cursor, not a
        // round count.
        for (int roundctr = 0, i2 = 0; i2 < Nk; i2++) {
            kermit[i2] = (cipherKey[roundctr++] & 0xFF) << 24 |
                    (cipherKey[roundctr++] & 0xFF) << 16 |
                    (cipherKey[roundctr++] & 0xFF) << 8 |
                    (cipherKey[roundctr++] & 0xFF);
        }//for roundctr
        // The first Nk words are round key 0 for encryption and the last round key for decryption.
        for (int i = 0; i < Nk; i++) {
            if (i >= rk)
                break;
            encKeys[i / 4][i % 4] = kermit[i];
            decKeys[rounds - (i / 4)][i % 4] = kermit[i];
        }

        // Each pass produces Nk new words. i counts the words stored so far and advances only
        // inside the copy loop below.
        for (int i = Nk; i < rk;) { // Nk < rk
            // this is the Key schedule: Expand the Cipher
            int nextRound = kermit[Nk - 1];
            int temp = kermit[0];
            temp ^= (sBox[(nextRound >>> 16) & 0xFF] & 0xFF) << 24;
            temp ^= (sBox[(nextRound >>> 8) & 0xFF] & 0xFF) << 16;
            temp ^= (sBox[nextRound & 0xFF] & 0xFF) << 8;
            temp ^= sBox[(nextRound >>> 24) & 0xFF] & 0xFF;
            // With Nk = 4, i is 4, 8 and 12 on successive passes, so rcon[0], rcon[1] and rcon[2]
            // (1, 2, 4) go into the top byte.
            temp ^= (rcon[i / Nk - 1] & 0xFF) << 24;
            kermit[0] = temp;

            // Each later word becomes the new word j-1 XOR the old word j, which is still in
            // kermit[j] until it is overwritten, so j must run upward.
            for (int j = 1; j < Nk; j++) {
                if (((Nk == 8) && (j == Nk / 2))) { // specials for AES-256
                    // for AES-256
                    int x = kermit[j - 1];
                    temp = kermit[j];
                    temp ^= sBox[x & 0xFF] & 0xFF;
                    temp ^= (sBox[(x >>> 8) & 0xFF] & 0xFF) << 8;
                    temp ^= (sBox[(x >>> 16) & 0xFF] & 0xFF) << 16;
                    temp ^= (sBox[(x >>> 24) & 0xFF] & 0xFF) << 24;
                    kermit[j] = temp;
                } // if
            else {
                    // all as usual
                temp = kermit[j - 1] ^ kermit[j];
                kermit[j] = temp;
            }
            } // for j
            // Stores the new words: i / 4 selects the round and i % 4 the column. For example, i =
            // 5 goes to encKeys[1][1] and decKeys[2][1]. The break stops at rk words.
            for (int k = 0; k < Nk; k++) {
                if (i > rk - 1)
                    break;
                encKeys[i / 4][i % 4] = kermit[k];
                decKeys[rounds - (i / 4)][i % 4] = kermit[k];
                i++;
            } // for k
        } // for i

        // Rounds 0 and rounds are left unchanged, while the inner decryption keys get
        // InvMixColumns, one table lookup per byte.
        for (int round = 1; round < rounds; round++) {
            for (int r1 = 0; r1 < blockWords; r1++) { // apply InvMixColumns to the
                int l = decKeys[round][r1]; // decryPtion round keys
                decKeys[round][r1] = invMixTable0[(l >>> 24) & 0xFF] ^ invMixTable1[(l >>> 16) & 0xFF] ^
                        invMixTable2[(l >>> 8) & 0xFF] ^ invMixTable3[l & 0xFF];
            }
        }

    } // setKey

   
    /**
     * Field product computed through logs as expTable[(log a + log b) % 255]; for example, 3 times
     * 3 gives expTable[2] = 5. Either operand being zero returns 0, because 0 has no logarithm.
     */
    private final int gfMultiply(int a, int b) {
        int r;
        if ((a != 0) && (b != 0))
            r = expTable[(logTable[a & 0xFF] +
                    logTable[b & 0xFF]) % 255];
        else
            r = 0;
        return r;
    } // multiply

} // class AesCipher
