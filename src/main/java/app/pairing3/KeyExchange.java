/*
 * Helpers for a pairing exchange: a byte-pattern search, SHA-512 HKDF key derivation, a builder
 * that derives 32-byte keys and signs a concatenated payload, and a poll that waits for a marker
 * in a socket's packet buffer. waitForMarker only rereads NetworkState.packetBuffers[thread]
 * between sleeps, so its result depends on that buffer being filled outside this method.
 */
package app.pairing3;

import com.ixveren.myav.MyAV;

import java.lang.reflect.Array;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import app.crypto.SignedKeyEncryptor;
import app.state.NetworkState;
import app.util.HexCodec;

import org.spongycastle.crypto.digests.SHA512Digest;
import org.spongycastle.crypto.generators.HKDFBytesGenerator;
import org.spongycastle.crypto.params.HKDFParameters;

public class KeyExchange {

    /**
     * Returns the first start at or after i where needle occurs, else -1. It matches the first
     * byte, then compares from the end back to index 1. Example: needle {1,2} in {0,1,2} from 0
     * returns 1.
     */
    public int indexOf(byte[] haystack, byte[] needle, int i) {
        int limit = (haystack.length - needle.length) + 1;
        for (int n = i; n < limit; n++) {
            if (haystack[n] == needle[0]) {
                int k = needle.length - 1;
                while (k >= 1 && haystack[n + k] == needle[k]) {
                    k--;
                }
                if (k == 0) {
                    return n;
                }
            }
        }
        return -1;
    }

    /**
     * HKDF with SHA-512 over ikm, salt and info; writes exactly len bytes, 32 for both callers
     * below.
     */
    public byte[] hkdfDerive(byte[] salt, byte[] info, byte[] ikm, int len) {
        HKDFBytesGenerator gen = new HKDFBytesGenerator(new SHA512Digest());
        gen.init(new HKDFParameters(ikm, salt, info));
        byte[] out = new byte[len];
        gen.generateBytes(out, 0, len);
        return out;
    }

    /**
     * result[0] uses keyName1 as salt and keyName2 as info; result[1] is derived only when salt is
     * non-null. result[2] is result[0] followed by keyBytes and windowData, joined through a hex
     * round trip. result[3] is its signature when publicKey is given. Rows left unassigned keep
     * their preallocated 1000-byte arrays.
     */
    public byte[][] buildKeys(String keyName1, String keyName2, String salt, String info, byte[] playKey, String keyBytes, byte[] windowData, byte[] publicKey) {
        byte[][] result = (byte[][]) Array.newInstance(byte.class, 4, 1000);
        result[0] = new KeyExchange().hkdfDerive(keyName1.getBytes(), keyName2.getBytes(), playKey, 32);
        if (salt != null) {
            result[1] = new KeyExchange().hkdfDerive(salt.getBytes(), info.getBytes(), playKey, 32);
        }
        byte[] infoBytes = keyBytes.getBytes();
        byte[] saltHex = HexCodec.hexToBytes(HexCodec.bytesToHex(result[0]) + HexCodec.bytesToHex(infoBytes) + HexCodec.bytesToHex(windowData));
        result[2] = saltHex;
        if (publicKey != null) {
            try {
                result[3] = new SignedKeyEncryptor(publicKey).sign(saltHex);
            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns marker1's index, -100 if it never appears, or -1000 if marker2 turns up at an index
     * above 0 while waiting. Polls every 50 ms up to 40 times (about 2 s), and stops early when
     * pendingCount is 1 or the socket is missing or disconnected.
     */
    public int waitForMarker(int thread, String markerHex, String markerHex2) {
        byte[] marker1 = HexCodec.hexToBytes(markerHex);
        byte[] marker2 = markerHex2 != null ? HexCodec.hexToBytes(markerHex2) : null;
        int found2 = -1;
        int found1 = indexOf(NetworkState.packetBuffers[thread].array(), marker1, 0);
        if (markerHex2 != null) {
            found2 = indexOf(NetworkState.packetBuffers[thread].array(), marker2, 0);
        }
        int waits = 0;
        while (NetworkState.pendingCount != 1 && found1 < 0 && waits < 40) {
            Socket sock = MyAV.tcpSockets[thread];
            if (sock == null || !sock.isConnected()) {
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] buf = NetworkState.packetBuffers[thread].array();
            found1 = indexOf(buf, marker1, 0);
            waits++;
            if (markerHex2 != null) {
                found2 = indexOf(buf, marker2, 0);
            }
            if (found2 > 0) {
                return -1000;
            }
        }
        return found1 >= 0 ? found1 : -100;
    }
}
