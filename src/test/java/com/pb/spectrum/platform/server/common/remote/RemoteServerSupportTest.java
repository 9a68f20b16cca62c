/*
 * Tests RemoteServerSupport against a PlatformServerStandIn server on a free loopback port, which
 * serves classes compiled into a folder the test's class path lacks. setUp wires a RESTEasy
 * service factory and one class-loader processor into the support, sharing one HTTP client. The
 * tests add, update and remove RemoteServer entries, then check the named loader
 * "RemoteClassLoader." plus the server id in the ClassLoaderManager. The status helper sends raw
 * requests with an entry's Authorization value to see whether the server still accepts it.
 */
package com.pb.spectrum.platform.server.common.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.pb.spectrum.common.spring.web.HttpClientFactoryBean;
import com.pb.spectrum.common.spring.web.SSLContextFactory;
import com.pb.spectrum.platform.server.common.remote.impl.RESTEasyRemoteServiceFactory;
import com.pb.spectrum.platform.server.common.remote.impl.RemoteServerClassLoaderProcessor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PlatformServerStandIn;

public class RemoteServerSupportTest {

    /**
     * Connections go only to the loopback address.
     */
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    private static final String VERSION = "9.9";
    /**
     * Probed by status to see whether an Authorization value is still accepted.
     */
    private static final String VERSION_PATH = "/managers/PlatformConfiguration/system/version";

    private final ClassLoaderManager classLoaderManager = new ClassLoaderManager();
    private final RemoteServerSupport support = new RemoteServerSupport();
    /**
     * A fresh server per test, stopped in tearDown so its port is released.
     */
    private PlatformServerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, read back through getPort.
        standIn = new PlatformServerStandIn(0, "admin", "secret", VERSION, compileClasses(), null, null);
        HttpClientFactoryBean httpClientFactory = new HttpClientFactoryBean();
        httpClientFactory.setSslContextFactory(new SSLContextFactory());
        httpClientFactory.setMaxConnectionPerHost(4);
        httpClientFactory.setMaxTotalConnections(8);
        HttpClient httpClient = httpClientFactory.getObject();
        RESTEasyRemoteServiceFactory serviceFactory = new RESTEasyRemoteServiceFactory();
        serviceFactory.setHttpClient(httpClient);
        RemoteServerClassLoaderProcessor processor = new RemoteServerClassLoaderProcessor();
        processor.setClassLoaderManager(classLoaderManager);
        support.setHttpClient(httpClient);
        support.setRemoteServiceFactory(serviceFactory);
        // The only entry processor, which registers each reachable server's loader in
        // classLoaderManager.
        support.setEntryProcessors(Collections.<RemoteServerProcessor>singletonList(processor));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void addedServerLoadsClassesFromIt() throws Exception {
        RemoteServer server = server("secret", standIn.getPort());
        // Returns true for a reachable server with valid credentials and fills in the version the
        // server reports.
        assertTrue(support.remoteServerAdded(server));
        assertEquals(VERSION, server.getVersion());
        ClassLoader loader = loader();
        // The class exists only on the server, so this loader must define it itself.
        assertSame(loader, loader.loadClass("remote.sample.Greeting").getClassLoader());
        // the platform's own packages are left to the local loader, though the server holds one
        try {
            loader.loadClass("com.pb.spectrum.platform.sample.Hidden");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void unreachableServerGetsNoClassLoader() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once yields a port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A wrong password and an unreachable port both make remoteServerAdded return false,
        // register no loader, and make test throw RemoteServerException.
        for (RemoteServer server : Arrays.asList(server("wrong", standIn.getPort()), server("secret", closedPort))) {
            assertFalse(support.remoteServerAdded(server));
            assertNull(loader());
            try {
                support.test(server);
                fail();
            } catch (RemoteServerException expected) {
            }
        }
    }

    @Test
    public void updateSwapsLoaderAndRemoveUnregistersIt() throws Exception {
        RemoteServer server = server("secret", standIn.getPort());
        support.remoteServerAdded(server);
        ClassLoader first = loader();
        // The Authorization value of the first entry, kept so it can be checked against the server
        // later.
        String firstAuthorization = support.getEntry(server).getAuthString();

        // An update to a password the server rejects returns false and keeps the old loader, and
        // the old Authorization value still gets 200.
        assertFalse(support.remoteServerUpdated(server, server("wrong", standIn.getPort())));
        assertSame(first, loader());
        assertEquals(200, status(firstAuthorization));

        // a changed id moves the loader to the new name
        RemoteServer renamed = server("secret", standIn.getPort());
        renamed.setId("r2");
        assertTrue(support.remoteServerUpdated(server, renamed));
        // The r1 loader is gone, a different loader is registered as r2 and can load the remote
        // class, and the server now answers 401 to the first Authorization value.
        assertNull(loader());
        assertNotSame(first, loader("r2"));
        loader("r2").loadClass("remote.sample.Greeting");
        assertEquals(401, status(firstAuthorization));

        String secondAuthorization = support.getEntry(renamed).getAuthString();
        // Removal unregisters the r2 loader, and the server then answers 401 to that entry's
        // Authorization value too.
        support.remoteServerRemoved(renamed);
        assertNull(loader("r2"));
        assertEquals(401, status(secondAuthorization));
    }

    private ClassLoader loader() {
        return loader("r1");
    }

    private ClassLoader loader(String id) {
        return classLoaderManager.getNamedClassLoader("RemoteClassLoader." + id);
    }

    /**
     * Every server built here has id r1 and the same user; only the password and the port vary.
     */
    private static RemoteServer server(String password, int port) {
        RemoteServer server = new RemoteServer();
        server.setId("r1");
        server.setName("remote");
        server.setHost(HOST);
        server.setPort(port);
        server.setUsername("admin");
        server.setPassword(password);
        server.setConnectionTimeout(5);
        return server;
    }

    /**
     * Goes around the support's HTTP client and sends just the given Authorization header,
     * returning the raw status code.
     */
    private int status(String authorization) throws IOException {
        URL url = new URL("http", HOST, standIn.getPort(), VERSION_PATH);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", authorization);
        return connection.getResponseCode();
    }

    /**
     * The stand-in's class folder, with classes that the test's own class path lacks.
     */
    private static File compileClasses() throws IOException {
        File folder = new File("target/remote-server-test");
        List<String> args = new ArrayList<>(Arrays.asList("-d", new File(folder, "classes").getPath()));
        // The second class sits under a platform package prefix, which the loader is expected to
        // refuse even though the server holds it.
        for (String name : new String[] {"remote.sample.Greeting", "com.pb.spectrum.platform.sample.Hidden"}) {
            int dot = name.lastIndexOf('.');
            File source = new File(folder, "sources/" + name.replace('.', '/') + ".java");
            source.getParentFile().mkdirs();
            // Each source is an empty public class; the package and class names come from
            // splitting at the last dot, so "remote.sample.Greeting" gives package remote.sample
            // and class Greeting.
            String text = "package " + name.substring(0, dot) + "; public class " + name.substring(dot + 1) + " {}";
            Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
            args.add(source.getPath());
        }
        // A nonzero compiler result fails setUp before the server starts.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return new File(folder, "classes");
    }
}
