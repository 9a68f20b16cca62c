/*
 * A stand-in for the REST side of the platform server, for the tests and for trying the client:
 * it is not the platform server. One account, given at start, logs in with Basic credentials for
 * a Bearer token; every other call needs a valid token. It answers the server's version, serves
 * the files of a class folder to remote class loaders, and stores documents that are PUT or POSTed
 * under their path in memory, to be read (GET) and removed (DELETE) again.
 *
 * Start: java stubs/standin/PlatformServerStandIn.java <port> <user> <password> <version>
 *        <class folder> [<PKCS12 key store> <key store password>]   (a key store turns on TLS)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServerStandIn {

    private static final String LOGIN = "/security/rest/token/access/session/0";
    private static final String LOGOUT = "/security/rest/token/logout";
    private static final String VERSION = "/managers/PlatformConfiguration/system/version";
    private static final String CLASSES = "/managers/PlatformRuntime/classloader/class/";
    private static final String JSON = "application/json";
    private static final String TEXT = "text/plain";

    private final HttpServer server;
    /** Several threads, so a client that connects and sends nothing stalls no other request. */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String basic;
    private final String user;
    private final String version;
    private final Path classFolder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> documents = new ConcurrentHashMap<>();

    /**
     * Starts the stand-in on the loopback address.
     *
     * @param port the port, 0 for a free one
     * @param keyStore a PKCS12 key store for TLS, or null for plain HTTP
     */
    public PlatformServerStandIn(int port, String user, String password, String version, File classFolder,
            File keyStore, String keyStorePassword) throws IOException, GeneralSecurityException {
        this.basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.user = user;
        this.version = version;
        this.classFolder = classFolder.toPath().toAbsolutePath().normalize();
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            char[] secret = keyStorePassword.toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                store.load(in, secret);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, secret);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            if (path.equals(LOGIN)) {
                if (!basic.equals(authorization)) {
                    send(exchange, 401, TEXT, "Wrong user name or password");
                    return;
                }
                String accessToken = UUID.randomUUID().toString();
                tokens.add(accessToken);
                send(exchange, 200, JSON, "{\"access_token\": " + quote(accessToken) + ", \"username\": " + quote(user)
                        + ", \"session\": " + quote(UUID.randomUUID().toString()) + "}");
            } else if (token == null || !tokens.contains(token)) {
                send(exchange, 401, TEXT, "Not logged in");
            } else if (path.equals(LOGOUT)) {
                tokens.remove(token);
                send(exchange, 200, TEXT, "");
            } else if (path.equals(VERSION)) {
                String accept = exchange.getRequestHeaders().getFirst("Accept");
                if (accept != null && accept.contains(TEXT)) {
                    send(exchange, 200, TEXT, version);
                } else {
                    send(exchange, 200, JSON, "{\"version\": " + quote(version) + "}");
                }
            } else if (path.startsWith(CLASSES)) {
                Path file = classFolder.resolve(path.substring(CLASSES.length())).normalize();
                if (!file.startsWith(classFolder) || !Files.isRegularFile(file)) {
                    send(exchange, 404, TEXT, "No such class file");
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else if (method.equals("PUT") || method.equals("POST")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String[] document = {type == null ? TEXT : type,
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)};
                documents.put(path, document);
                send(exchange, 200, document[0], document[1]);
            } else if (method.equals("GET") || method.equals("DELETE")) {
                String[] document = method.equals("GET") ? documents.get(path) : documents.remove(path);
                if (document == null) {
                    send(exchange, 404, TEXT, "Nothing stored under " + path);
                } else {
                    send(exchange, 200, document[0], document[1]);
                }
            } else {
                send(exchange, 405, TEXT, "Method not allowed");
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5 && args.length != 7) {
            System.err.println("Arguments: <port> <user> <password> <version> <class folder> [<PKCS12 key store> <key store password>]");
            System.exit(2);
        }
        boolean tls = args.length == 7;
        PlatformServerStandIn standIn = new PlatformServerStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3],
                new File(args[4]), tls ? new File(args[5]) : null, tls ? args[6] : null);
        System.out.println("Platform server stand-in on " + (tls ? "https" : "http") + "://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + standIn.getPort());
    }
}
