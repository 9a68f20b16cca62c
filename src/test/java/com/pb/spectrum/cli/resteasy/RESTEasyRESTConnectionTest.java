/*
 * Tests RESTEasyRESTConnection against a local PlatformServerStandIn: a full session of get, put,
 * post and delete calls, refused logins, calls made with no session or after the server has gone,
 * and login over TLS with a trust store and a host name check. One server is shared by the whole
 * class, started in startServer and stopped in stopServer. Tests that need another version, a
 * server they can stop, or TLS start their own through start and stop it in a finally block.
 * makeKeyStore is public and static so other test classes can build key stores the same way.
 */
package com.pb.spectrum.cli.resteasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.api.cli.CliConnectException;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.cli.VersionProvider;
import com.pb.spectrum.common.encryption.CommonPasswordEncodingStrategy;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.client.ClientRequest;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PlatformServerStandIn;

public class RESTEasyRESTConnectionTest {

    /**
     * Plain text is used as both the request and the response media type in the text calls below.
     */
    private static final MediaType TEXT = MediaType.TEXT_PLAIN_TYPE;
    /**
     * Shared by every test in the class, so no test may stop it; tests that need to stop a server
     * start their own.
     */
    private static PlatformServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A null key store gives a plain HTTP server, and the client's own version is passed so
        // that login is accepted.
        server = start(VersionProvider.getVersion(), null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static PlatformServerStandIn start(String version, File keyStore) throws Exception {
        // Port 0 is passed, and the tests always read the port back through getPort();
        // refusedLogins runs a second server alongside the shared one this way.
        return new PlatformServerStandIn(0, "bob", "s3cret", version, new File("target"), keyStore, "changeit");
    }

    /** Makes a PKCS12 key store with a self-signed certificate for the host name localhost. */
    public static File makeKeyStore(String name) throws Exception {
        // The old file is deleted first so keytool writes a fresh store rather than adding to one
        // that already holds the alias.
        File file = new File("target/" + name + ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        // inheritIO sends keytool's output to the test console, and a nonzero exit fails the test
        // before the missing store can cause a vaguer error.
        assertEquals(0, keytool.waitFor());
        return file;
    }

    @Test
    public void sessionRoundTrip() throws Exception {
        // A one-element array because the anonymous subclass below can only capture effectively
        // final locals; it keeps the Authorization header for use after logout.
        final String[] token = new String[1];
        // The override calls super first, so the header it reads is the one the connection really
        // sends.
        RESTEasyRESTConnection connection = new RESTEasyRESTConnection() {
            @Override
            protected void addAuthentication(ClientRequest request) {
                super.addAuthentication(request);
                token[0] = request.getHeaders().getFirst("Authorization");
            }
        };
        connection.login(new URL("http://127.0.0.1:" + server.getPort()), "bob", "s3cret", false, new Properties());
        assertTrue(connection.isLoggedIn());
        assertEquals("bob", connection.getUsername());

        JSONObject json = new JSONObject().put("name", "doc");
        // The test expects put and post to return the body the server stored, as text for the text
        // calls and as a JSON string for the JSONObject call.
        assertEquals("hello", connection.put("/docs/a", "hello", TEXT, TEXT));
        assertEquals(json.toString(), connection.put("/docs/b", json));
        assertEquals("hello", connection.get("/docs/a", TEXT));
        // get without a media type returns a stream, so it is read here as UTF-8 text to compare
        // with the JSON string.
        assertEquals(json.toString(), IOUtils.toString(connection.get("/docs/b"), StandardCharsets.UTF_8));
        assertEquals("posted", connection.post("/docs/c", "posted", TEXT, TEXT));
        assertEquals("doc", new JSONObject(connection.post("/docs/d", json, MediaType.APPLICATION_JSON_TYPE)).get("name"));
        // delete returns the removed body; a get of the same path afterwards must then fail with a
        // CliRESTException carrying status 404.
        assertEquals("hello", connection.delete("/docs/a"));
        try {
            connection.get("/docs/a", TEXT);
            fail("deleted");
        } catch (CliRESTException e) {
            assertEquals(404, e.getStatus().getStatusCode());
        }

        connection.logout();
        assertFalse(connection.isLoggedIn());
        // The captured header is sent straight through HttpURLConnection, bypassing the connection
        // object; a 401 shows that logout ends the session on the server and not just in the
        // client.
        HttpURLConnection old = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/docs/b").openConnection();
        old.setRequestProperty("Authorization", token[0]);
        assertEquals(401, old.getResponseCode());
    }

    @Test
    public void refusedLogins() throws Exception {
        RESTEasyRESTConnection connection = new RESTEasyRESTConnection();
        try {
            connection.login(new URL("http://127.0.0.1:" + server.getPort()), "bob", "wrong", false, new Properties());
            fail("wrong password");
        } catch (CliRESTException e) {
            assertEquals(401, e.getStatus().getStatusCode());
        }
        // A refused password must leave the connection logged out.
        assertFalse(connection.isLoggedIn());

        // A server reporting version 0.9 makes login throw a CliException whose message names both
        // the server and client versions, and the connection stays logged out.
        PlatformServerStandIn other = start("0.9", null);
        try {
            connection.login(new URL("http://127.0.0.1:" + other.getPort()), "bob", "s3cret", false, new Properties());
            fail("other version");
        } catch (CliException e) {
            assertEquals("Unable to log into server version 0.9 using a " + VersionProvider.getVersion() + " client", e.getMessage());
        } finally {
            other.stop();
        }
        assertFalse(connection.isLoggedIn());
    }

    @Test
    public void callsNeedASessionAndAServer() throws Exception {
        RESTEasyRESTConnection connection = new RESTEasyRESTConnection();
        // Five calls, one per case, with the default case covering delete; each must throw "Not
        // logged to server" because login has not been called.
        for (int call = 0; call < 5; call++) {
            try {
                switch (call) {
                case 0: connection.get("/docs/a", TEXT); break;
                case 1: connection.get("/docs/a"); break;
                case 2: connection.post("/docs/a", "x", TEXT, TEXT); break;
                case 3: connection.put("/docs/a", "x", TEXT, TEXT); break;
                default: connection.delete("/docs/a");
                }
                fail("call " + call + " without login");
            } catch (CliException e) {
                assertEquals("Not logged to server", e.getMessage());
            }
        }

        PlatformServerStandIn gone = start(VersionProvider.getVersion(), null);
        connection.login(new URL("http://127.0.0.1:" + gone.getPort()), "bob", "s3cret", false, new Properties());
        // The server stops after login, so the next get fails to connect; the assertion below
        // shows a connect failure does not end the session on the client.
        gone.stop();
        try {
            connection.get("/docs/a");
            fail("server stopped");
        } catch (CliConnectException e) {
            assertTrue(connection.isLoggedIn());
        }
    }

    @Test
    public void loginOverTls() throws Exception {
        File keyStore = makeKeyStore("rest-connection");
        PlatformServerStandIn tls = start(VersionProvider.getVersion(), keyStore);
        Properties properties = new Properties();
        // The self-signed key store doubles as the trust store, and its password is passed in the
        // form CommonPasswordEncodingStrategy encodes it.
        properties.setProperty("spectrum.encryption.truststore", keyStore.getPath());
        properties.setProperty("spectrum.encryption.truststorePassword", new CommonPasswordEncodingStrategy().encode("changeit"));
        RESTEasyRESTConnection connection = new RESTEasyRESTConnection();
        try {
            connection.login(new URL("https://localhost:" + tls.getPort()), "bob", "s3cret", true, properties);
            assertTrue(connection.isLoggedIn());
            connection.logout();
            try {
                connection.login(new URL("https://127.0.0.1:" + tls.getPort()), "bob", "s3cret", true, properties);
                fail("the certificate's host is localhost");
            } catch (CliException e) {
                assertTrue(e.getCause() instanceof SSLPeerUnverifiedException);
                assertFalse(connection.isLoggedIn());
            }
            // With trustAllHosts set, the same address that failed above is accepted.
            properties.setProperty("spectrum.encryption.trustAllHosts", "true");
            connection.login(new URL("https://127.0.0.1:" + tls.getPort()), "bob", "s3cret", true, properties);
            assertTrue(connection.isLoggedIn());
            // the stream GET takes the same trust store and host check
            connection.put("/docs/tls", "secret", TEXT, TEXT);
            assertEquals("secret", IOUtils.toString(connection.get("/docs/tls"), StandardCharsets.UTF_8));
            connection.logout();
        } finally {
            tls.stop();
        }
    }
}
