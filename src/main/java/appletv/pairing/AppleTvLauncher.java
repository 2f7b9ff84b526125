package appletv.pairing;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.math.BigInteger;
import java.nio.Buffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import app.control.TcpWriter;
import app.crypto.SignedKeyEncryptor;
import app.pairing3.KeyExchange;
import app.state.NetworkState;
import app.util.HexCodec;

/**
 * Opens the encrypted Companion session of a paired Apple TV on its TCP link (port 49153): the
 * pair-verify exchange (X25519, then Ed25519 signatures under the pair-setup credential of column
 * 38, "<Apple TV key hex>-<own seed hex>"), after which the session's ChaCha20 keys sit in the
 * ChaCha20Crypt slot connection*20+product that MessageBuilder encrypts commands with.
 */
public class AppleTvLauncher {

    public void launch(ComponentActivity activity, Context context, int product, int connection) {
        String credential = MyAV.productTable[product][38];
        if (credential == null || !credential.contains("-")) {
            return;
        }
        byte[] seed = HexCodec.hexToBytes(credential.split("-")[1]);
        KeyExchange keyExchange = new KeyExchange();
        try {
            KeyPair curve = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] ownPublic = littleEndian32(((XECPublicKey) curve.getPublic()).getU());

            clearBuffer(product);
            // M1: {"_pd": TLV(state 1, public key), "_auTy": 4} in a verify-start frame
            String tlv1 = "060101" + "0320" + HexCodec.bytesToHex(ownPublic);
            send(activity, context, product, "05", "e2435f706491" + HexCodec.intToHex(tlv1.length() / 2) + tlv1 + "455f617554790c");

            int pos = keyExchange.waitForMarker(product, "060102", null);
            if (pos < 0) {
                return;
            }
            byte[] buffer = NetworkState.packetBuffers[product].array();
            byte[] serverPublic = null;
            byte[] encrypted = null;
            for (int i = pos; i + 1 < buffer.length && (serverPublic == null || encrypted == null); ) {
                int type = buffer[i] & 0xff;
                int length = buffer[i + 1] & 0xff;
                byte[] value = new byte[length];
                System.arraycopy(buffer, i + 2, value, 0, length);
                if (type == 3) {
                    serverPublic = value;
                } else if (type == 5) {
                    encrypted = value;
                }
                i += 2 + length;
            }
            if (serverPublic == null || encrypted == null) {
                return;
            }

            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(curve.getPrivate());
            agreement.doPhase(publicKey(serverPublic), true);
            byte[] shared = agreement.generateSecret();
            byte[] verifyKey = keyExchange.hkdfDerive("Pair-Verify-Encrypt-Salt".getBytes(), "Pair-Verify-Encrypt-Info".getBytes(), shared, 32);

            int slot = connection * 20 + product;
            ChaCha20Crypt chacha = new ChaCha20Crypt();
            ChaCha20Crypt.encKeys[slot] = new SecretKeySpec(verifyKey, "ChaCha20");
            ChaCha20Crypt.decKeys[slot] = new SecretKeySpec(verifyKey, "ChaCha20");
            if (chacha.decrypt(encrypted, HexCodec.hexToBytes("00000000" + HexCodec.bytesToHex("PV-Msg02".getBytes())), slot, null) == null) {
                ChaCha20Crypt.encKeys[slot] = null;
                ChaCha20Crypt.decKeys[slot] = null;
                return;
            }

            // M3: our identifier and our signature over (own key, identifier, Apple TV key)
            byte[] id = MyAV.deviceUuid.getBytes();
            byte[] signed = new SignedKeyEncryptor(seed).sign(HexCodec.hexToBytes(HexCodec.bytesToHex(ownPublic) + HexCodec.bytesToHex(id) + HexCodec.bytesToHex(serverPublic)));
            String inner = "01" + HexCodec.intToHex(id.length) + HexCodec.bytesToHex(id) + "0a40" + HexCodec.bytesToHex(signed);
            byte[] sealed = chacha.encrypt(HexCodec.hexToBytes(inner), HexCodec.hexToBytes("00000000" + HexCodec.bytesToHex("PV-Msg03".getBytes())), slot, null);
            String tlv3 = "060103" + "05" + HexCodec.intToHex(sealed.length) + HexCodec.bytesToHex(sealed);
            clearBuffer(product);
            send(activity, context, product, "06", "e1435f706491" + HexCodec.intToHex(tlv3.length() / 2) + tlv3);

            if (keyExchange.waitForMarker(product, "060104", null) < 0) {
                ChaCha20Crypt.encKeys[slot] = null;
                ChaCha20Crypt.decKeys[slot] = null;
                return;
            }
            ChaCha20Crypt.encKeys[slot] = new SecretKeySpec(keyExchange.hkdfDerive(new byte[0], "ClientEncrypt-main".getBytes(), shared, 32), "ChaCha20");
            ChaCha20Crypt.decKeys[slot] = new SecretKeySpec(keyExchange.hkdfDerive(new byte[0], "ServerEncrypt-main".getBytes(), shared, 32), "ChaCha20");
            ChaCha20Crypt.encNonces[slot] = 0;
            ChaCha20Crypt.decNonces[slot] = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(ComponentActivity activity, Context context, int product, String frameType, String payloadHex) {
        int length = payloadHex.length() / 2;
        String header = frameType + String.format("%06x", length);
        new TcpWriter().writeTcp(activity, context, HexCodec.hexToBytes(header + payloadHex), "49153", product, 0);
    }

    private void clearBuffer(int product) {
        ((Buffer) NetworkState.packetBuffers[product]).clear();
        NetworkState.packetBuffers[product].put(new byte[NetworkState.packetBuffers[product].capacity()]);
        ((Buffer) NetworkState.packetBuffers[product]).clear();
    }

    private static byte[] littleEndian32(BigInteger u) {
        byte[] big = u.toByteArray();
        byte[] out = new byte[32];
        for (int i = 0; i < 32 && i < big.length; i++) {
            out[i] = big[big.length - 1 - i];
        }
        return out;
    }

    private static PublicKey publicKey(byte[] raw) throws Exception {
        byte[] big = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) {
            big[i] = raw[raw.length - 1 - i];
        }
        return KeyFactory.getInstance("X25519").generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, big)));
    }
}
