/*
 * Client-side math for an SRP-style exchange with SHA-512 and generator 5. modPowPublic computes
 * the public value g^a under a fixed modulus. srpClientSession derives k, u, x and the shared
 * secret S from the other side's value B, and returns H(S) as the key. pairSetupHash digests a
 * fixed label, a fixed value and the exchanged values in a fixed order. BigInteger results of 385
 * bytes lose their leading sign byte so they stay 384 bytes.
 */
package app.pairing3;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.util.HexCodec;

public class SrpClient {
    /**
     * Group modulus N for srpClientSession; its byte length is also the width g is padded to.
     */
    public static final byte[] GROUP_PRIME = HexCodec.hexToBytes("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF");

    /**
     * The label's hash comes first; since digest() resets the MessageDigest, the second run starts
     * empty. It then takes nHex's bytes, that hash, serverPublic, M1Proof, clientPublic and
     * saltedPin in that order; changing the order changes the output.
     */
    public byte[] pairSetupHash(byte[] serverPublic, byte[] clientPublic, byte[] M1Proof, byte[] saltedPin) {
        try {
            String nHex = "B3D63EF6AAFB2E9796DAE006FE60F20E5326FE1E1C52A5021EB21747CA33DFEA8FF203BD45A2544395D73D19899C174A683C9E783296DD1693EBC71CF5A53DA3";
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] nBytes = HexCodec.hexToBytes(nHex);
            digest.update("Pair-Setup".getBytes(StandardCharsets.UTF_8));
            byte[] userHash = digest.digest();
            digest.update(nBytes);
            digest.update(userHash);
            digest.update(serverPublic);
            digest.update(M1Proof);
            digest.update(clientPublic);
            digest.update(saltedPin);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA512", e);
        }
    }

    public byte[] srpClientSession(byte[] publicClient, byte[] a, byte[] externalPublic, byte[] username, byte[] s, byte[] password) {
        byte[] generatorBytes = {5};
        BigInteger g = new BigInteger(1, generatorBytes);
        BigInteger N = new BigInteger(1, GROUP_PRIME);
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }
        // k = H(N || PAD(g)), with g left-padded with zeros to N's length.
        digest.update(GROUP_PRIME);
        byte[] paddedG = padTo(generatorBytes, GROUP_PRIME.length);
        byte[] hashed = digest.digest(paddedG);
        BigInteger K2 = new BigInteger(1, hashed);
        System.out.println("APPLETV==k==" + K2);
        BigInteger B = new BigInteger(1, externalPublic);
        BigInteger a2 = new BigInteger(1, a);
        // A server value B that is a multiple of N is rejected with null.
        if (B.mod(N).equals(BigInteger.ZERO)) {
            return null;
        }
        System.out.println("APPLETV==publicClient==" + HexCodec.bytesToHex(publicClient));
        System.out.println("APPLETV==externalPublic)==" + HexCodec.bytesToHex(externalPublic));
        // u = H(A || B); digest(x) appends x and then resets for the next hash.
        digest.update(publicClient);
        BigInteger u = new BigInteger(1, digest.digest(externalPublic));
        System.out.println("APPLETV==U (hash of server+client==" + u);
        System.out.println("APPLETV==identity==" + HexCodec.bytesToHex(username));
        // x = H(s || H(username ":" password)).
        digest.update(username);
        digest.update(":".getBytes());
        digest.update(password);
        byte[] passwordHash = digest.digest();
        digest.update(s);
        BigInteger X = new BigInteger(1, digest.digest(passwordHash));
        System.out.println("APPLETV==N==" + N);
        System.out.println("APPLETV==U==" + u);
        // S = (B - k·g^x)^(a + u·x) mod N, with the exponent reduced mod N.
        BigInteger exponent = u.multiply(X).mod(N).add(a2).mod(N);
        BigInteger gX = g.modPow(X, N);
        BigInteger base = gX.multiply(K2).mod(N);
        BigInteger S = B.mod(N).subtract(base).mod(N).modPow(exponent, N);
        // toByteArray can prepend a zero sign byte; a 385-byte value is cut to its last 384 bytes.
        // Shorter values are not padded.
        byte[] Sbytes = S.toByteArray();
        if (Sbytes.length == 385) {
            Sbytes = Arrays.copyOfRange(Sbytes, 1, 385);
        }
        byte[] hashK = digest.digest(Sbytes);
        byte[] UBytes = u.toByteArray();
        // u is trimmed the same way, since a 64-byte SHA-512 value can gain a sign byte.
        byte[] UUsed = UBytes.length == 65 ? Arrays.copyOfRange(UBytes, 1, 65) : UBytes;
        digest.update(UUsed);
        // M1Proof = H(u || S) is only printed; the method returns H(S).
        byte[] M1Proof = digest.digest(Sbytes);
        System.out.println("APPLETV==authData==" + HexCodec.bytesToHex(M1Proof));
        return hashK;
    }

    public byte[] modPowPublic(byte[] abytes) {
        // The bytes are read as unsigned hex, so a set top bit does not make a negative.
        BigInteger a = new BigInteger(HexCodec.bytesToHex(abytes), 16);
        BigInteger g = new BigInteger("5");
        BigInteger N = new BigInteger("5809605995369958062791915965639201402176612226902900533702900882779736177890990861472094774477339581147373410185646378328043729800750470098210924487866935059164371588168047540943981644516632755067501626434556398193186628990071248660819361205119793693985433297036118232914410171876807536457391277857011849897410207519105333355801121109356897459426271845471397952675959440793493071628394122780510124618488232602464649876850458861245784240929258426287699705312584509625419513463605155428017165714465363094021609290561084025893662561222573202082865797821865270991145082200656978177192827024538990239969175546190770645685893438011714430426409338676314743571154537142031573004276428701433036381801705308659830751190352946025482059931306571004727362479688415574702596946457770284148435989129632853918392117997472632693078113129886487399347796982772784615865232621289656944284216824611318709764535152507354116344703769998514148343807");
        BigInteger modPow = g.modPow(a, N);
        System.out.println("APPLETV==modPow==" + modPow);
        byte[] publicClient = modPow.toByteArray();
        if (publicClient.length == 385) {
            publicClient = Arrays.copyOfRange(publicClient, 1, 385);
        }

        return publicClient;
    }

    /**
     * Left-pads with zeros, e.g. {5} to length 4 gives {0,0,0,5}; input that is already long
     * enough is returned as is.
     */
    protected byte[] padTo(byte[] bytes, int length) {
        byte[] data = new byte[length];
        if (bytes.length >= length) {
            return bytes;
        }
        System.arraycopy(bytes, 0, data, length - bytes.length, bytes.length);
        return data;
    }
}
