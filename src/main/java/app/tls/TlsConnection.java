package app.tls;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.device.SessionInitializer;

import app.state.NetworkState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.control.RequestSender;

import static app.tls.KeyStoreHelper.keyStores;

public class TlsConnection {

    ComponentActivity activity;
    int slot,port,index;
    String config,host;
    Context context;
    Boolean clientCertPresent = false;
    Boolean serverCertPresent = false;
    String suffix = "";
    String deviceId = "";

    public static SSLSocket[] sockets = new SSLSocket[100];
    public static boolean[] handshakeStarted = new boolean[100];
    public static boolean[] handshakeDone = new boolean[100];

    public void connect(ComponentActivity activity, Context context,String config,String host,int slot, int port, Boolean PORT_COMMA, PrivateKey privateKey) {

        index= slot;
        this.slot = slot;
        this.port = port;
        this.host = host;
        this.config = config;
        this.activity = activity;
        this.context = context;

        String[] strArray = config.split("-");
        suffix= strArray[1];
        if (strArray.length>2) {
            String commType = strArray[1];
            index = Integer.parseInt(commType)+20;
            suffix= strArray[2];
        }
        String MAC_address = null;
        MAC_address = MyAV.productTable[this.slot][31];
        if (MAC_address!=null) {
            deviceId=MAC_address.replace(":", "");
        }

        boolean socketOpen = false;
        if (sockets!= null  && sockets[index]!=null) {
            if (!sockets[index].isClosed() && sockets[index].isConnected()) {
                socketOpen = true;
            }
        }

        if (!socketOpen) {
            if (keyStores != null && keyStores[index] != null) {
                try {
                    keyStores[index].load(null);
                } catch (CertificateException | NoSuchAlgorithmException | java.io.IOException e) {
                    System.out.println("ATVA===ERROR==" + e);
                    e.printStackTrace();
                }
            } else {
                new KeyStoreHelper().createClientCertificate(activity, context, suffix, slot,index);
            }


            try {
                if (keyStores[index] != null) {
                    serverCertPresent = keyStores[index].containsAlias(suffix + deviceId +"-server");
                    clientCertPresent = keyStores[index].containsAlias(suffix + deviceId +"-client");
                }
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            if (clientCertPresent == false) {
                new KeyStoreHelper().createClientCertificate(activity, context, suffix, slot,index);
            }


            if (keyStores[index] != null) {
                try {
                    keyStores[index].load(null);
                } catch (CertificateException | NoSuchAlgorithmException | java.io.IOException e) {
                    System.out.println("ATVA===ERROR=128=" + e);
                    e.printStackTrace();
                }
            }
            try {
                if (keyStores[index] != null) {
                    serverCertPresent = keyStores[index].containsAlias(suffix + deviceId +"-server");
                    clientCertPresent = keyStores[index].containsAlias(suffix + deviceId +"-client");
                }
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

        }

        if (clientCertPresent == true){
            try {


                if (socketOpen == false) {
                    InetAddress ipAddress = null;
                    ipAddress = InetAddress.getByName(this.host);

                    KeyManager[] keyManagers = KeyStoreHelper.createKeyManagers(index);
                    KeyStoreHelper.TrustAllManager[] trustManagers = new KeyStoreHelper.TrustAllManager[]{new KeyStoreHelper.TrustAllManager(keyStores[index])};
                    // A paired device must show the certificate kept when it was paired.
                    if (serverCertPresent && MyAV.productTable[slot][38] != null) {
                        trustManagers[0].paired = (X509Certificate) keyStores[index].getCertificate(suffix + deviceId + "-server");
                    }
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(keyManagers, trustManagers, new SecureRandom());
                    SSLSocketFactory factory = sslContext.getSocketFactory();

                    sockets[index] = (SSLSocket) (factory.createSocket(ipAddress, this.port));
                    String SSL_STRING[] = {"TLSv1", "TLSv1.1", "TLSv1.2"};
                    sockets[index].setEnabledProtocols(SSL_STRING);
                    String SS_CIPHERS[] = {"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"};
                    sockets[index].setEnabledCipherSuites(SS_CIPHERS);
                    sockets[index].setEnabledCipherSuites(SS_CIPHERS);

                    sockets[index].setSoTimeout(90_000);
                    String cipherSuites[] = sockets[index].getSupportedCipherSuites();

                    ArrayList<String> checksupported = new ArrayList<>();
                    List<String> aL = Arrays.asList(cipherSuites);
                    // Preferred cipher suites; those the socket supports are collected below
                    List<String> desiredCiphers = Arrays.asList(
                            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
                            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
                            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
                            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_RSA_WITH_AES_128_GCM_SHA256",
                            "TLS_RSA_WITH_AES_128_CBC_SHA256",
                            "TLS_RSA_WITH_AES_128_CBC_SHA"
                    );
                    int dcSize = desiredCiphers.size();
                    for (int k = 0; k < dcSize; k++) {
                        int ck = aL.indexOf(desiredCiphers.get(k));
                        if (ck > -1) {
                            checksupported.add(desiredCiphers.get(k));
                        }
                    }

                    String goodCypher[] = new String[checksupported.size()];

                    for (int k = 0; k < checksupported.size(); k++) {
                        goodCypher[k] = checksupported.get(k);
                    }

                    if (!handshakeStarted[index]) {
                        handshakeStarted[index] = true;
                        sockets[index].setNeedClientAuth(false);
                        sockets[index].setUseClientMode(true);
                        sockets[index].setKeepAlive(true);
                        sockets[index].setTcpNoDelay(true);
                        sockets[index].addHandshakeCompletedListener(handshakeListener);
                        try {
                            sockets[index].startHandshake();

                        } catch (UnsupportedOperationException ex1) {
                            System.out.println("ATV===213UnsupportedOperationException");
                            if (sockets[index] != null) {
                                sockets[index].close();
                            }
                            ex1.printStackTrace();
                        }
                    }
                    while (!handshakeDone[index] && NetworkState.pendingCount != 1) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                } //if socketOpen

                // A socket that was already open keeps the session and reader it has.
                if (!socketOpen && handshakeDone[index]) {
                    MyAV.productTable[slot][34]="1";
                    SessionInitializer sessionInitalizer = new SessionInitializer();
                    sessionInitalizer.start(slot, index);//start session

                    int ar = 0;
                    while (ar<400) {
                        if (MyAV.commandTable[slot][2][ar] == null) {
                            break;
                        }
                        if (MyAV.commandTable[slot][14][ar] != null && MyAV.commandTable[slot][2][ar] != null && MyAV.commandTable[slot][2][ar].startsWith("INITCON")) {
                            if (MyAV.commandTable[slot][2][ar].startsWith("INITCONPOSTPAIR") && MyAV.productTable[slot][38] != null) {
                                RequestSender sender = new RequestSender();
                                sender.send(activity, context, slot, ar, MyAV.commandTable[slot][0][ar], null, null, null);
                            }
                            if (MyAV.commandTable[slot][2][ar].equals("INITCON")) {
                                RequestSender sender = new RequestSender();
                                sender.send(activity, context, slot, ar, MyAV.commandTable[slot][0][ar], null, null, null);
                            }
                        }
                        ar++;
                    }
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                System.out.println("ATV===error ==" + e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                System.out.println("ATV===error1 ==" + e);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                System.out.println("ATV===error 2==" + e);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                System.out.println("ATV====handshakeerror 3== soxNum=" + index +e + " local="+e.getLocalizedMessage()+" cause="+ e.getCause());
                if (e instanceof SSLHandshakeException || e.getMessage().contains("Handshake failed")){
                    handshakeDone[index] = false;
                    handshakeStarted[index] = false;
                    handshakeDone[slot] = false;
                    handshakeStarted[slot] = false;
                    try {
                        if (sockets[index] != null) {
                        sockets[index].close();
                        }
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
                System.out.println("ATV===error 4==" + e);
            } catch (KeyStoreException e) {
                e.printStackTrace();
                System.out.println("ATV===error 5==" + e);
            }
        }
    }//connect

    HandshakeCompletedListener handshakeListener = new HandshakeCompletedListener() {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
            handshakeDone[index] = true;
            handshakeStarted[index] = false;

        }
    };


}
