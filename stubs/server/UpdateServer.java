// Stand-in for the app's profile update server: serves the version/changelog JSON and the
// .ovpn profiles as a zip, AES-encrypted and Base64-encoded, the way the app downloads them.
// Run: java stubs/server/UpdateServer.java PORT KEY VERSION DIR [CHANGELOG_LINE ...]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java UpdateServer.java PORT KEY VERSION DIR [CHANGELOG_LINE ...]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String key = args[1];
        int keyLength = key.getBytes().length;
        if (keyLength != 16 && keyLength != 24 && keyLength != 32) {
            System.err.println("KEY must be 16, 24 or 32 characters long");
            System.exit(2);
        }
        String version = args[2];
        try {
            Double.parseDouble(version);
        } catch (NumberFormatException e) {
            System.err.println("VERSION must be a number");
            System.exit(2);
        }
        Path dir = Path.of(args[3]);

        StringBuilder json = new StringBuilder("{\"version\": ").append(version).append(", \"log\": [");
        for (int i = 4; i < args.length; i++) {
            if (i > 4) {
                json.append(", ");
            }
            json.append('"').append(escape(args[i])).append('"');
        }
        json.append("]}");
        byte[] versionBody = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] indexBody = ("<!DOCTYPE html>\n<html><head><title>Profile update server</title></head>\n"
                + "<body><h1>Profile update server</h1><p>The profile version is " + version
                + ".</p></body></html>\n").getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (!exchange.getRequestMethod().equals("GET")) {
                    send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/version")) {
                    send(exchange, 200, "application/json", versionBody);
                } else if (path.equals("/profiles")) {
                    send(exchange, 200, "text/plain", profiles(dir, key));
                } else if (path.equals("/")) {
                    send(exchange, 200, "text/html; charset=utf-8", indexBody);
                } else {
                    send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                System.err.println("error: " + e);
                send(exchange, 500, "text/plain", "server error\n".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    // Zips the .ovpn files directly in dir, encrypts the zip with AES and Base64-encodes it.
    static byte[] profiles(Path dir, String key) throws Exception {
        List<Path> files = new ArrayList<>();
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(p -> p.getFileName().toString().endsWith(".ovpn") && Files.isRegularFile(p))
                    .sorted()
                    .forEach(files::add);
        }
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        byte[] encrypted = cipher.doFinal(zipBytes.toByteArray());
        return Base64.getEncoder().encode(encrypted);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
