package com.pb.spectrum.common.spring.web;

import javax.net.ssl.SSLContext;

/**
 * Creates SSL contexts from key stores.
 */
public class SSLContextFactory {

    private String keystoreType;
    private String keystore;
    private String keystorePassword;
    private String truststoreType;
    private String truststore;
    private String truststorePassword;
    private boolean trustAllHosts;
    private boolean trustSelfSigned;

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setTruststoreType(String truststoreType) {
        this.truststoreType = truststoreType;
    }

    public void setTruststore(String truststore) {
        this.truststore = truststore;
    }

    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    public void setTrustAllHosts(boolean trustAllHosts) {
        this.trustAllHosts = trustAllHosts;
    }

    public void setTrustSelfSigned(boolean trustSelfSigned) {
        this.trustSelfSigned = trustSelfSigned;
    }

    public boolean isTrustAllHosts() {
        return trustAllHosts;
    }

    public SSLContext create() throws java.security.GeneralSecurityException, java.io.IOException {
        throw new UnsupportedOperationException("finished in the REST issue");
    }
}
