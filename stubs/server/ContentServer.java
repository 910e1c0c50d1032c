// Stand-in for the app's content servers (content.example, api.example, splash.example, articlehub.example,
// videos.example, images over http ...), which don't exist here. One process: HTTPS on 443 and HTTP on 80.
// It answers each request from a data folder, by host and path: <data>/<host>/<path>. Where <path> is a folder,
// the file in it named after one of the request's query parameters ("id=5", "category=Yoga") is served, so one
// path gives different items by that parameter. Anything else is a 404.
// Usage: java ContentServer.java <data folder> <keystore.jks> <password>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Path.of(args[0]).toAbsolutePath();
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", ContentServer::answer);
            server.start();
        }
        System.out.println("content server: serving " + data);
    }

    static void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Path file = find(host, exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
        byte[] body = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain" : type(body));
        exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Path find(String host, String rawPath, String rawQuery) {
        Path file = data.resolve(host).resolve(decode(rawPath).replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(data.resolve(host)))
            return null;
        if (Files.isRegularFile(file))
            return file;
        if (!Files.isDirectory(file) || rawQuery == null)
            return null;
        for (String parameter : rawQuery.split("&")) {
            Path item = file.resolve(decode(parameter).replace('/', '_'));
            if (!parameter.isEmpty() && Files.isRegularFile(item))
                return item;
        }
        return null;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static String type(byte[] body) {
        if (body.length > 3 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G')
            return "image/png";
        String start = new String(body, 0, Math.min(body.length, 20), StandardCharsets.UTF_8).trim();
        return start.startsWith("{") || start.startsWith("[") ? "application/json" : "text/html";
    }
}
