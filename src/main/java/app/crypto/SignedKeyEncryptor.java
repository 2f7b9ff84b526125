package app.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Ed25519 signing with a 32-byte private seed, and checking of a device's signature, as the Apple
 * TV pair-setup needs them.
 * KeyPairHolder.generate() makes a new pair: first the 32-byte seed, second the 32-byte public
 * key. Keys pass through their standard encodings (PKCS#8: a 16-byte header, then the seed;
 * X.509: the raw public key last), which every Ed25519 provider reads and writes.
 */
public class SignedKeyEncryptor {
    private static final byte[] PKCS8_HEADER = {0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x04, 0x22, 0x04, 0x20};
    private static final byte[] X509_HEADER = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};
    private final PrivateKey privateKey;

    public SignedKeyEncryptor(byte[] seed) throws GeneralSecurityException {
        byte[] der = Arrays.copyOf(PKCS8_HEADER, 48);
        System.arraycopy(seed, 0, der, 16, 32);
        privateKey = KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    public byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /** Whether signature is the Ed25519 signature of data by the 32-byte raw public key. */
    public static boolean verify(byte[] publicKey, byte[] data, byte[] signature) throws GeneralSecurityException {
        byte[] der = Arrays.copyOf(X509_HEADER, 44);
        System.arraycopy(publicKey, 0, der, 12, 32);
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(der)));
        verifier.update(data);
        return verifier.verify(signature);
    }

    public static class KeyPairHolder {
        private final byte[] first;
        private final byte[] second;

        KeyPairHolder(byte[] first, byte[] second) {
            this.first = first;
            this.second = second;
        }

        public byte[] getFirst() {
            return first;
        }

        public byte[] getSecond() {
            return second;
        }

        public static KeyPairHolder generate() throws GeneralSecurityException {
            KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
            byte[] seed = Arrays.copyOfRange(pair.getPrivate().getEncoded(), 16, 48);
            byte[] encoded = pair.getPublic().getEncoded();
            return new KeyPairHolder(seed, Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
        }
    }
}
