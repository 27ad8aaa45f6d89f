/*
 * Stand-in for the SDK's backend (the server behind the target, log and GlobalID URLs), which
 * can't be had here. Run: java stubs/Backend.java PORT [KEYSTORE PASSWORD]
 * It listens on 127.0.0.1, over HTTPS with a PKCS12 keystore, else HTTP; takes POSTs on any path,
 * keeps a session per SID cookie, prints each request and answers 200.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend
{
    /** Every request taken, as printed. */
    public static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception
    {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, String keystore, String password) throws Exception
    {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server;
        if (keystore != null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = null;
            if (cookie != null) {
                for (String pair : cookie.split(";\\s*")) {
                    if (pair.startsWith("SID=")) {
                        session = pair.substring(4);
                    }
                }
            }
            if (session == null) {
                session = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " session=" + session
                    + " headers=" + exchange.getRequestHeaders().entrySet() + " body=" + body;
            System.out.println(request);
            requests.add(request);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
