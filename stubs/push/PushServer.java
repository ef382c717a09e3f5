/* Stand-in for the push registration server (a server, not rebuilt): a small HTTPS server on the loopback
 * address that takes the device's JSON at POST <base>push/api-user/, keeps each registration and answers
 * with JSON. Its key is in stubs/push/push.p12 (password "changeit"), which is also the clients' trust store. */
package push;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushServer {
    private final HttpsServer server;
    private final List<String> registrations = new CopyOnWriteArrayList<>();

    public PushServer(int port, String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/push/api-user/", exchange -> {
            byte[] answer;
            int status;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream body = exchange.getRequestBody()) {
                    registrations.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                }
                status = 200;
                answer = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 405;
                answer = "{\"success\":0}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public PushServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON bodies received, oldest first. */
    public List<String> registrations() {
        return registrations;
    }

    /** java -cp target/classes push.PushServer [port]: serves until stopped, printing each registration. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        PushServer push = new PushServer(port, "stubs/push/push.p12", "changeit").start();
        System.out.println("Push server on https://127.0.0.1:" + port + "/push/api-user/");
        int seen = 0;
        while (true) {
            Thread.sleep(500);
            while (seen < push.registrations.size()) System.out.println(push.registrations.get(seen++));
        }
    }
}
