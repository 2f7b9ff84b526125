package app.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.EdECPublicKey;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.NamedParameterSpec;

/**
 * Ed25519 signing with a 32-byte private seed, as the Apple TV pair-setup needs it.
 * KeyPairHolder.generate() makes a new pair: first the 32-byte seed, second the 32-byte public
 * key.
 */
public class SignedKeyEncryptor {
    private final PrivateKey privateKey;

    public SignedKeyEncryptor(byte[] seed) throws GeneralSecurityException {
        privateKey = KeyFactory.getInstance("Ed25519").generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED25519, seed));
    }

    public byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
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
            byte[] seed = ((EdECPrivateKey) pair.getPrivate()).getBytes().get();
            EdECPublicKey publicKey = (EdECPublicKey) pair.getPublic();
            // The public key is y, 32 bytes little-endian, with the top bit telling whether x is odd.
            byte[] y = publicKey.getPoint().getY().toByteArray();
            byte[] encoded = new byte[32];
            for (int i = 0; i < 32 && i < y.length; i++) {
                encoded[i] = y[y.length - 1 - i];
            }
            if (publicKey.getPoint().isXOdd()) {
                encoded[31] |= (byte) 0x80;
            }
            return new KeyPairHolder(seed, encoded);
        }
    }
}
