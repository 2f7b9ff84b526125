/*
 * Computes a 20-byte SHA-1 digest on top of BlockDigest. The base class packs input bytes into
 * 4-byte words and hands each word to processWord, which fills the first 16 schedule slots and
 * runs processBlock once 16 words are in. At the end, finish pads the stream, calls writeLength to
 * place the 64-bit bit count in slots 14 and 15, and runs a last processBlock. doFinal then writes
 * the five state words big-endian and resets, so one instance can hash message after message. The
 * stateA to stateE fields, schedule and wordCount are shared by these calls and stay consistent
 * only if they change through them.
 */
package app.crypto2;

import crypto.Pack;

/*
 * Implementation of the Secure Hash Algorithm (SHA-1).
 */
public class HashFunction
    extends BlockDigest
{
    /*
     * Values of internal state.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;

    /*
     * Message schedule; the first 16 words receive the block being processed.
     */
    private int[] schedule = new int[80];
    /**
     * Number of words already stored in schedule for the current block, 0 to 15 between calls;
     * processBlock sets it back to 0.
     */
    private int wordCount;

    public HashFunction()
    {
        // The constructor relies on reset to load the starting state, so a new instance and one
        // that has just finished doFinal begin the same way.
        reset();
    }

    @Override
    public void processBlock()
    {
        int temp;

        // Expands the 16 input words to 80: each new word is the XOR of the words 3, 8, 14 and 16
        // places back, rotated left by one bit.
        for (int i = 16; i < 80; i++)
        {
            temp = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^
                schedule[i - 16];
            schedule[i] = (temp << 1) | (temp >>> 31);
        }

        // Works on local copies so the state fields still hold the previous chaining value, which
        // is added back after the last round.
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;

        // i walks schedule once, from 0 to 79, across the four loops: each loop iteration uses
        // five words and each loop runs four times, giving 20 rounds per logical function.
        int i = 0;

        /*
         * Execute rounds that utilize the "choice" logical function.
         */
        for (int j = 0; j < 4; j++)
        {
            // Instead of shifting five registers every round, the five lines rotate the roles of a
            // to e, so after five steps the names line up again and the loop body can repeat
            // unchanged. Each step adds the left-rotated-by-5 register, the round constant, the
            // function value and the next schedule word, then rotates one register left by 30.
            e += ((a << 5) | (a >>> 27)) + (0x5A827999 + ch(b, c, d)) +
                schedule[i++];
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (0x5A827999 + ch(a, b, c)) +
                schedule[i++];
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (0x5A827999 + ch(e, a, b)) +
                schedule[i++];
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (0x5A827999 + ch(d, e, a)) +
                schedule[i++];
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (0x5A827999 + ch(c, d, e)) +
                schedule[i++];
            c = (c << 30) | (c >>> 2);
        }

        /*
         * Execute rounds that utilize the "parity" logical function.
         */
        for (int j = 0; j < 4; j++)
        {
            e += ((a << 5) | (a >>> 27)) + (0x6ED9EBA1 + parity(b, c, d)) +
                schedule[i++];
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (0x6ED9EBA1 + parity(a, b, c)) +
                schedule[i++];
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (0x6ED9EBA1 + parity(e, a, b)) +
                schedule[i++];
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (0x6ED9EBA1 + parity(d, e, a)) +
                schedule[i++];
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (0x6ED9EBA1 + parity(c, d, e)) +
                schedule[i++];
            c = (c << 30) | (c >>> 2);
        }

        /*
         * Execute rounds that utilize the "majority" logical function.
         */
        for (int j = 0; j < 4; j++)
        {
            e += ((a << 5) | (a >>> 27)) + (0x8F1BBCDC + maj(b, c, d)) +
                schedule[i++];
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (0x8F1BBCDC + maj(a, b, c)) +
                schedule[i++];
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (0x8F1BBCDC + maj(e, a, b)) +
                schedule[i++];
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (0x8F1BBCDC + maj(d, e, a)) +
                schedule[i++];
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (0x8F1BBCDC + maj(c, d, e)) +
                schedule[i++];
            c = (c << 30) | (c >>> 2);
        }

        /*
         * Execute rounds that utilize the "parity" logical function once again.
         */
        for (int j = 0; j <= 3; j++)
        {
            e += ((a << 5) | (a >>> 27)) + (0xCA62C1D6 + parity(b, c, d)) +
                schedule[i++];
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (0xCA62C1D6 + parity(a, b, c)) +
                schedule[i++];
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (0xCA62C1D6 + parity(e, a, b)) +
                schedule[i++];
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (0xCA62C1D6 + parity(d, e, a)) +
                schedule[i++];
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (0xCA62C1D6 + parity(c, d, e)) +
                schedule[i++];
            c = (c << 30) | (c >>> 2);
        }

        // Adds the compressed result to the chaining value with wrap-around int addition, then
        // marks the block empty.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;
        wordCount = 0;

        /*
         * Reset word buffer to zero. 
         */
        for (int j = 0; j < 16; j++)
        {
            // Only the 16 input slots are cleared; slots 16 to 79 are fully rewritten by the next
            // expansion, and a zeroed start leaves unused words at zero when writeLength fills the
            // last block.
            schedule[j] = 0;
        }
    }

    @Override
    public void writeLength(long length)
    {
        // The length needs words 14 and 15. If 15 words are already filled, the current block is
        // compressed first and the length goes into a fresh zeroed block. For example, a 55-byte
        // message plus the 0x80 byte fills 14 words and fits, while a 56-byte message pads to 15
        // words and needs the extra block.
        if (wordCount > 14)
        {
            processBlock();
        }
        // Splits the 64-bit bit count into its high and low halves; a 3-byte message gives 24
        // bits, so slot 14 is 0 and slot 15 is 24.
        schedule[14] = (int) (length >>> 32);
        schedule[15] = (int) (length & 0xFFFFFFFF);
    }

    @Override
    public void processWord(byte[] in, int inOff)
    {
        // Packs four bytes big-endian. The lower three are masked with 0xFF to stop sign
        // extension, and the top byte needs no mask because its extra bits are shifted out; bytes
        // 01 02 03 04 give 0x01020304.
        schedule[wordCount] = (in[inOff++] << 24) | ((in[inOff++] & 0xFF) << 16) |
            ((in[inOff++] & 0xFF) << 8) | ((in[inOff++] & 0xFF));
        wordCount++;

        // A full block of 16 words triggers compression, which also resets wordCount.
        if (wordCount == 16)
        {
            processBlock();
        }
    }

    @Override
    public int doFinal(byte[] out, int outOff)
    {
        // finish pads and compresses the last block before the state is read out.
        finish();
        Pack.intToBigEndian(stateA, out, outOff);
        Pack.intToBigEndian(stateB, out, outOff + 4);
        Pack.intToBigEndian(stateC, out, outOff + 8);
        Pack.intToBigEndian(stateD, out, outOff + 12);
        Pack.intToBigEndian(stateE, out, outOff + 16);

        // Resetting after output prepares the instance for a new message; the 20 returned is the
        // number of bytes written, five 4-byte words.
        reset();
        return 20;
    }

    @Override
    public void reset()
    {
        super.reset();

        // Standard SHA-1 starting values for the five chaining words.
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        stateE = 0xc3d2e1f0;

        wordCount = 0;

        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }

    @Override
    public String getAlgorithmName()
    {
        return "SHA-1";
    }

    @Override
    public int getDigestSize()
    {
        return 20;
    }

    /*
     * Applies the "choice" logical function.
     */
    private int ch(int x, int y, int z)
    {
        // Per bit, takes y where x is 1 and z where x is 0.
        return (y & x) | (~x & z);
    }

    /*
     * Applies the "majority" logical function.
     */
    private int maj(int x, int y, int z)
    {
        // Per bit, gives 1 when at least two of the three inputs are 1.
        return (x & y) | (x & z) | (y & z);
    }

    /*
     * Applies the "parity" logical function.
     */
    private int parity(int x, int y, int z)
    {
        // Per bit, gives 1 when an odd number of the inputs are 1.
        return x ^ y ^ z;
    }
}
