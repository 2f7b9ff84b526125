/*
 * Digest contract: feed bytes with update, then doFinal writes the result.
 */
package crypto;

public interface Digest
{
    int doFinal(byte[] out, int outOff);


    int getDigestSize();

    void reset();

    void update(byte[] in, int inOff, int len);
}
