package app.tls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.google.android.gms.security.ProviderInstaller;
import com.ixveren.myav.MyAV;

import app.state.IrDatabaseHelper;

import app.state.NetworkState;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.bc.BcRSAContentSignerBuilder;

public class KeyStoreHelper {

    public static boolean providerInstalling=false;
    public static KeyStore[] keyStores = new KeyStore[100];

    String deviceId="";

    public static KeyManager[] createKeyManagers(int slot) throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory
                .getDefaultAlgorithm());
        factory.init(keyStores[slot], null);
        return factory.getKeyManagers();
    }
    public static void importCertificate(Certificate cert,String certAlias,int slot) {
        //imports the public key of the server / device
        System.out.println("ATV===server cert SERVER ALIAS==" + certAlias);
        try {
            if (keyStores[slot].containsAlias(certAlias )) {
                keyStores[slot].deleteEntry(certAlias );
                System.out.println("ATV===server cert DELETING==" + certAlias);
            }
            String SubjectDN=null;
            if (cert instanceof X509Certificate){
                X500Principal subjectX500Principal = ((X509Certificate) cert).getSubjectX500Principal();
                System.out.println("ATV===server cert subjectX500Principal==" + subjectX500Principal);
                if (subjectX500Principal != null) {
                    SubjectDN = subjectX500Principal.getName();  //RFC 2253 format
                    System.out.println("ATV===server cert SubjectDN==" + SubjectDN);
                }
            }

            if (SubjectDN!=null) {
                Enumeration aliases = keyStores[slot].aliases();
                while (aliases.hasMoreElements()) {
                    String alias = (String) aliases.nextElement();
                    Certificate otherCert = keyStores[slot].getCertificate(alias);
                    X500Principal subjectX500Principal = ((X509Certificate) otherCert).getSubjectX500Principal();
                    String dn = null;
                    if (subjectX500Principal != null) {
                        dn = subjectX500Principal.getName();
                    }
                    if (dn != null && dn.equals(SubjectDN)) {
                        keyStores[slot].deleteEntry(alias);
                    }
                }
            }
            keyStores[slot].setCertificateEntry(certAlias , cert);
            keyStores[slot].load(null);

        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    String keyStoreType = "AndroidKeyStore";
    public boolean providerReady=false;

    public void createClientCertificate(Activity activity, Context context, String tag,int slot, int index){

        while (providerInstalling==true && NetworkState.pendingCount != 1) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (providerInstalling==false && activity!=null) {
            providerInstalling=true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProviderInstaller.installIfNeededAsync(context,
                            new ProviderInstaller.ProviderInstallListener() {
                                @Override
                                public void onProviderInstalled() {
                                    providerReady=true;
                                }
                                @Override
                                public void onProviderInstallFailed(int errorCode,
                                                                    Intent recoveryIntent) {
                                }
                            });
                }
            });
            Provider[] providers = Security.getProviders();
            for (Provider mProvider : providers) {
            }

            try {
                keyStores[index]= KeyStore.getInstance(keyStoreType);
                keyStores[index].load(null);
                System.out.println("ATV====LOADING KEYSTORE");

            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            System.out.println("ATV====tcpKeyStore[tn]="+keyStores[slot]);

            String MAC_address = null;
            MAC_address = MyAV.productTable[slot][31];
            if (MAC_address!=null) {
                deviceId=MAC_address.replace(":", "");
            }

            String clientAlias = tag + deviceId+"-client";
            String serverAlias = tag + deviceId+"-server";

            Boolean clientCert= false;
            Boolean serverCert= false;

            try {
                if (keyStores[index].containsAlias(serverAlias)) {
                    serverCert=true;
                }

                if (keyStores[index].containsAlias(clientAlias)) {
                    clientCert = true;
                }

            } catch (KeyStoreException ex) {
                ex.printStackTrace();
            }

            System.out.println("ATV===clientCert159=="+clientCert+" hasServerCert="+serverCert);

            if(clientCert == false) {
                SQLiteOpenHelper irDatabaseHelper = new IrDatabaseHelper(activity, "myDB", null, 1);
                SQLiteDatabase db = irDatabaseHelper.getReadableDatabase();
                String query = "SELECT distinguishedname,keytype,signaturealgorithm,subjectname,subjectalternativename,start,end,serial FROM selfcerts WHERE certtag=?  ";
                Cursor cursor = db.rawQuery(query, new String[]{tag});
                cursor.moveToFirst();
                String dbDistinguishedName = cursor.getString(0);
                String dbKeyType = cursor.getString(1);
                String dbsigAlg = cursor.getString(2);
                String dbsubname = cursor.getString(3);
                String dbSubNameAlt = cursor.getString(4);
                String dbstart = cursor.getString(5);
                String dbend = cursor.getString(6);
                String dbserial = cursor.getString(7);
                cursor.close();
                irDatabaseHelper.close();

                dbDistinguishedName = dbDistinguishedName.replace("<devicemake>", MyAV.deviceManufacturer).replace("<devicename>", MyAV.deviceModel).replace("<deviceserial>", MyAV.deviceSerial);
                dbsubname = dbsubname.replace("<devicemake>", MyAV.deviceManufacturer).replace("<devicename>", MyAV.deviceModel).replace("<deviceserial>", MyAV.deviceSerial);

                System.out.println("ATV===dbDistinguishedName==" + dbDistinguishedName + " keytype" + dbKeyType + " dbsigAlg=" + dbsigAlg + " dbsubname=" + dbsubname + " dbSubNameAlt=" + dbSubNameAlt);

                BigInteger serialNum = new BigInteger("12356");
                if (dbserial.equals("DATETIME")) {
                    serialNum = BigInteger.valueOf((new Date()).getTime());
                } else {
                    serialNum = new BigInteger(dbserial);
                }
                try {
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance(dbKeyType, keyStoreType);
                    Calendar start = Calendar.getInstance();
                    Calendar end = new GregorianCalendar(2025, 3, 24);
                    kpg.initialize(new KeyGenParameterSpec.Builder(clientAlias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).setCertificateNotBefore(start.getTime())
                            .setCertificateNotAfter(end.getTime())
                            .setCertificateSubject(new X500Principal(dbsubname))
                            .setCertificateSerialNumber(serialNum)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setSignaturePaddings(
                                    KeyProperties.SIGNATURE_PADDING_RSA_PKCS1
                                    )
                            .setDigests(
                                        KeyProperties.DIGEST_NONE,
                                        KeyProperties.DIGEST_SHA256,
                                        KeyProperties.DIGEST_SHA512
                            )
                            .build());

                    KeyPair kp = kpg.generateKeyPair();

                    //create a self signed certificate
                    Date notBefore = new Date(dbstart);
                    Date notAfter = new Date(dbend);

                    X500Name name = new X500Name(dbDistinguishedName);
                    X509v3CertificateBuilder v3CertGen = new JcaX509v3CertificateBuilder(name, serialNum, notBefore, notAfter, name, kp.getPublic());

                    byte[] bytephrase = kp.getPrivate().getEncoded();
                    if (bytephrase != null) {
                        AsymmetricKeyParameter asymPrivate = PrivateKeyFactory.createKey(bytephrase);
                        AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(dbsigAlg);
                        AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
                        BcRSAContentSignerBuilder bcRSAContentSignerBuilder = new BcRSAContentSignerBuilder(sigAlgId, digAlgId);
                        ContentSigner sigGen = bcRSAContentSignerBuilder.build(asymPrivate);

                        X509CertificateHolder certificateHolder = v3CertGen.build(sigGen);
                        JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter();
                        jcaX509CertificateConverter = jcaX509CertificateConverter.setProvider("AndroidKeyStore");
                        X509Certificate x509Certificate = jcaX509CertificateConverter.getCertificate(certificateHolder);

                        Certificate[] certs = new Certificate[]{x509Certificate};

                        System.out.println("ATV====certs.length=" + certs.length);
                        keyStores[index].setKeyEntry(clientAlias, kp.getPrivate(), null, certs);
                        System.out.println("ATV====clientAlias=" + keyStores[index].getCertificateChain(clientAlias));

                        keyStores[index].store(null);
                    }

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (OperatorCreationException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                }
            }//built client certificate
            providerInstalling=false;
        }
    }

    public static class TrustAllManager implements X509TrustManager {
        /** The certificate kept when the device was paired; while set, only it is trusted. */
        public X509Certificate paired;
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (paired != null && !paired.equals(chain[0])) {
                throw new CertificateException("not the certificate of the paired device");
            }
        }
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[] {};
        }
        public TrustAllManager(KeyStore trustStore) {
            initialize(trustStore);
        }

        public void initialize(KeyStore trustStore) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
                trustManagerFactory.getTrustManagers();
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(trustStore, "".toCharArray());
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }
        }

    }//class TrustAllManager

}
