/*
 * Writes an int as four big-endian bytes: 0x01020304 becomes 01 02 03 04.
 */
package crypto;

public abstract class Pack
{
    public static void intToBigEndian(int n, byte[] bs, int off)
    {
        bs[  off] = (byte)(n >>> 24);
        bs[++off] = (byte)(n >>> 16);
        bs[++off] = (byte)(n >>>  8);
        bs[++off] = (byte)(n       );
    }
}
