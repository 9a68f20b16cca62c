/*
 * Builds an SSLContext from settings given through setters. create opens the key store and trust
 * store files named there, each with its own type and password, and hands them to an Apache
 * HttpClient SSLContextBuilder. Every setting is optional: an unset type falls back to the JVM's
 * default key store type, and an unset password loads the store with a null password.
 */
package com.pb.spectrum.common.spring.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;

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

    /**
     * Builds an SSL context with the key store's keys when a key store is set, trusting the trust
     * store's certificates when one is set (else the JVM's default ones), and also any self-signed
     * certificate when so set.
     */
    public SSLContext create() throws GeneralSecurityException, IOException {
        SSLContextBuilder builder = SSLContexts.custom();
        // Without a key store, no client keys are offered. The key store's password is also used
        // as the password of the keys inside it.
        if (keystore != null) {
            builder.loadKeyMaterial(load(keystoreType, keystore, keystorePassword), toChars(keystorePassword));
        }
        KeyStore trusted = truststore == null ? null : load(truststoreType, truststore, truststorePassword);
        if (trusted != null || trustSelfSigned) {
            // With a null trust store, loadTrustMaterial uses the JVM's default trust.
            // trustSelfSigned alone therefore adds self-signed certificates on top of the default
            // ones.
            builder.loadTrustMaterial(trusted, trustSelfSigned ? TrustSelfSignedStrategy.INSTANCE : null);
        }
        return builder.build();
    }

    private static KeyStore load(String type, String file, String password) throws GeneralSecurityException, IOException {
        // The file path is opened as given, so a relative path resolves against the process's
        // working folder.
        KeyStore store = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, toChars(password));
        }
        return store;
    }

    private static char[] toChars(String password) {
        // Null stays null, so a store set without a password is loaded with a null char array.
        return password == null ? null : password.toCharArray();
    }
}
