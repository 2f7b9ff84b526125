package app.crypto2;

/*
 * Base class for Message Digest's operating internally on 4-byte words.
 */
public abstract class BlockDigest
    implements org.spongycastle.crypto.Digest
{
    /*
     * One 4-byte word.
     */
    private byte[] buffer = new byte[4];
    private int bufferOffset = 0;

    /*
     * Total number of bytes processed.
     */
    private long byteCount;

    protected BlockDigest()
    {
    }

    public void finish()
    {
        /*
         * Save current counter value and add padding suffix.
         */
        final long bitLength = (byteCount << 3);
        // The bit length was taken above before this call, because the padding bytes go through
        // updateByte and would also raise byteCount. The 0x80 byte marks where the data ends.
        updateByte((byte) 0x80);
        // Zero-fill to the next word boundary so that processWord receives the final partial word.
        while (bufferOffset != 0)
        {
            updateByte((byte) 0);
        }

        /*
         * Write length at end of block.
         */
        writeLength(bitLength);
        processBlock();
    }

    public void updateByte(byte b)
    {
        buffer[bufferOffset++] = (byte) b;
        if (bufferOffset == buffer.length)
        {
            processWord(buffer, 0);
            bufferOffset = 0;
        }

        byteCount++;
    }

    @Override
    public void update(byte in)
    {
        updateByte(in);
    }

    @Override
    public void reset()
    {
        byteCount = 0;

        bufferOffset = 0;
        for (int i = 0; i < buffer.length;)
        {
            buffer[i++] = 0;
        }
    }

    @Override
    public void update(byte[] in, int inOff, int len)
    {
        /*
         * Remaining bytes in current word.
         */
        while ((bufferOffset != 0) && (len > 0))
        {
            updateByte(in[inOff]);
            inOff++;
            len--;
        }

        /*
         * Add whole words to stream.
         */
        while (len > buffer.length)
        {
            // The loop needs strictly more than one word. With bufferOffset 0, 10 bytes give two
            // words here and 2 bytes below. An exact 4-byte remainder also goes below, where
            // updateByte processes it.
            processWord(in, inOff);
            inOff += buffer.length;
            len -= buffer.length;
            // processWord bypasses updateByte, so byteCount is raised here instead.
            byteCount += buffer.length;
        }

        /*
         * Add anything left.
         */
        while (len > 0)
        {
            updateByte(in[inOff]);
            inOff++;
            len--;
        }
    }

    public abstract void processBlock();

    public abstract void writeLength(long bitlen);

    public abstract void processWord(byte[] in, int inOff);
}
