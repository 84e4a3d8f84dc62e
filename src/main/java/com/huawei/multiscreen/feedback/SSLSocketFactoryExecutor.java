/*
 * Builds a TLS SSLContext initialised with the provider's default key managers, trust managers and
 * random source, and hands out its socket factory.
 */
package com.huawei.multiscreen.feedback;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryExecutor {
    
    /**
     * SSLContext.getInstance runs during construction, which is why the constructor declares
     * NoSuchAlgorithmException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public SSLSocketFactoryExecutor() throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        sslContext.init(null, null, null);
    }
    
    public SSLSocketFactory getSSLSocketFactory() {
        return sslContext.getSocketFactory();
    }
}
