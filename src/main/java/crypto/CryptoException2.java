/*
 * Checked exception built from a message; getCause returns a private field.
 */
package crypto;

public class CryptoException2 extends Exception
{
    private Throwable cause;
    public CryptoException2(String message)
    {
        super(message);
    }
    public Throwable getCause()
    {
        return cause;
    }
}
