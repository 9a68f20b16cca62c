/*
 * Builds an HTTP client through HttpClientFactoryBean and uses it over TLS against a local
 * PlatformServerStandIn with a self-signed key store. It logs in with a Basic header to get an
 * access token, then calls the version endpoint with that token as a Bearer header and expects the
 * version the server was started with. It also checks that getObject returns the same client on
 * each call.
 */
package com.pb.spectrum.common.spring.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pb.spectrum.cli.resteasy.RESTEasyRESTConnectionTest;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;

import standin.PlatformServerStandIn;

public class HttpClientFactoryBeanTest {

    @Test
    public void pooledClientOverTls() throws Exception {
        File keyStore = RESTEasyRESTConnectionTest.makeKeyStore("http-client");
        PlatformServerStandIn server = new PlatformServerStandIn(0, "bob", "s3cret", "7.1", new File("target"), keyStore, "changeit");
        try {
            SSLContextFactory sslContextFactory = new SSLContextFactory();
            // Needed because the key store from makeKeyStore holds a self-signed certificate that
            // no default trust store would accept.
            sslContextFactory.setTrustSelfSigned(true);
            HttpClientFactoryBean factory = new HttpClientFactoryBean();
            factory.setMaxConnectionPerHost(2);
            factory.setMaxTotalConnections(4);
            factory.setSslContextFactory(sslContextFactory);
            HttpClient client = factory.getObject();

            String base = "https://localhost:" + server.getPort();
            HttpGet login = new HttpGet(base + "/security/rest/token/access/session/0");
            login.setHeader("Authorization", "Basic Ym9iOnMzY3JldA==");
            // The login response is JSON, and only its access_token field is used, in the Bearer
            // header below.
            String token = new JSONObject(EntityUtils.toString(client.execute(login).getEntity())).getString("access_token");
            HttpGet version = new HttpGet(base + "/managers/PlatformConfiguration/system/version");
            version.setHeader("Authorization", "Bearer " + token);
            version.setHeader("Accept", "text/plain");
            // getObject is called again here; the assertSame below confirms it is the same client
            // that logged in.
            HttpResponse response = factory.getObject().execute(version);
            assertEquals("7.1", EntityUtils.toString(response.getEntity()));
            assertSame(client, factory.getObject());
        } finally {
            server.stop();
        }
    }
}
