/*
 * Acts as an SSLSocketFactory that passes every socket request to a TLS SSLContext factory and
 * then narrows what the new socket may negotiate. A static block probes one default socket when
 * the class loads. It keeps every supported protocol whose name lacks "SSL", and before Lollipop
 * also a cipher-suite list cut down to those the device supports. Each createSocket overload
 * delegates and then applies these through configureSocket. installAsDefault puts an instance with
 * platform trust in place for HttpsURLConnection.
 */
package com.talverix.b7buyer.util;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    static String[] protocols = null;
    static String[] cipherSuites = null;

    static {
        try {
            // The unconnected default socket is used only to read the supported protocols and
            // cipher suites.
            SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            if (socket != null) {
                List<String> protocolList = new LinkedList<>();
                for (String protocol : socket.getSupportedProtocols()) {
                    // Case-insensitive filter: a name like SSLv3 is dropped and TLSv1.2 is kept.
                    if (!protocol.toUpperCase().contains("SSL")) {
                        protocolList.add(protocol);
                    }
                }
                protocols = protocolList.toArray(new String[protocolList.size()]);


                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<String> cipherSuiteList = Arrays.asList(
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
                    );
                    List<String> androidList = Arrays.asList(socket.getSupportedCipherSuites());
                    // Keeps only the listed suites that the device reports as supported, so
                    // setEnabledCipherSuites is never given a name the device lacks.
                    HashSet<String> cipherSuiteSet = new HashSet<>(cipherSuiteList);
                    cipherSuiteSet.retainAll(androidList);

                    cipherSuites = cipherSuiteSet.toArray(new String[cipherSuiteSet.size()]);
                }
            }
        } catch (IOException e) {
            // An IOException here fails class initialisation, so the first use of the class throws
            // ExceptionInInitializerError.
            throw new RuntimeException(e);
        }

    }

    static final X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public TlsSocketFactory(X509TrustManager trustManager) {
        SSLContext sslContext;
        // A GeneralSecurityException from getInstance or init becomes an AssertionError, so
        // construction either yields a delegate or throws.
        try{
            sslContext = SSLContext.getInstance("TLS");
            // A null trust manager array makes the context use the platform's default trust
            sslContext.init(null, trustManager == null ? null : new X509TrustManager[]{trustManager}, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    /**
     * Runs after the delegate creates the socket and before its handshake, which starts later on
     * first use; protocols stays null only if the probe socket was null.
     */
    private void configureSocket(SSLSocket socket) {
        if (protocols != null)
            socket.setEnabledProtocols(protocols);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && cipherSuites != null)
            socket.setEnabledCipherSuites(cipherSuites);
    }


    @Override
    public String[] getDefaultCipherSuites() {
        // cipherSuites is set only before Lollipop, so newer devices report the delegate's own
        // lists.
        return cipherSuites != null ? cipherSuites : delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return cipherSuites != null ? cipherSuites : delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        // Only SSLSocket results are configured; anything else is returned unchanged.
        if (socket instanceof SSLSocket) {
            configureSocket((SSLSocket) socket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        if (socket instanceof SSLSocket) {
            configureSocket((SSLSocket) socket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        if (socket instanceof SSLSocket) {
            configureSocket((SSLSocket) socket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        if (socket instanceof SSLSocket) {
            configureSocket((SSLSocket) socket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        if (socket instanceof SSLSocket) {
            configureSocket((SSLSocket) socket);
        }
        return socket;
    }

    /**
     * Applies to HttpsURLConnection instances created afterwards that set no factory of their own.
     */
    public static void installAsDefault() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(null));
    }
}
