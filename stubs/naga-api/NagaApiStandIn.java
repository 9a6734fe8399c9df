// Stand-in for the vendor's Naga API, for runs and tests on this machine: a small HTTP server
// (com.sun.net.httpserver) on localhost. Its licence calls (license install, verify, deactivate,
// Google receipt verify, check and convert) always refuse; its sign-in calls (OAuth token, user
// candidate create and verify, password reset, user) refuse too. Refusals carry the API's error
// body: {"exception": "<code>", "message": "<text>"}. Its data calls need no token and check no
// licence: the content bundle is zipped from data/content (when its config.json version is newer
// than the one asked for), announcements, additional resources and alerts are served from
// data/*.json, user preferences and bookmarks are stored there as posted and served back, and
// each feedback is stored in data/feedback/.
//
// Start: java stubs/naga-api/NagaApiStandIn.java [port, 0 picks a free one] [data folder]
// It prints the base URL it listens on; the app reads it from the naga.baseUrl setting.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NagaApiStandIn {
    private final Path data;

    NagaApiStandIn(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/naga-api/data");
        Files.createDirectories(data);
        NagaApiStandIn api = new NagaApiStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error("ServerException", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Naga API stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/content/bundle")) {
            sendBundle(exchange);
        } else if (path.equals("/api/user-preferences") || path.equals("/api/bookmarks")) {
            Path file = data.resolve(path.substring(5) + ".json");
            if (exchange.getRequestMethod().equals("POST")) {
                Files.writeString(file, body);
            }
            send(exchange, 200, Files.exists(file) ? Files.readString(file) : "[]");
        } else if (path.equals("/api/announcements") || path.equals("/api/asp-alerts")
                || path.equals("/api/additional-resources")) {
            Path file = data.resolve(path.substring(5) + ".json");
            send(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readString(file)
                    : error("NotFoundHttpException", "Nothing stored for " + path));
        } else if (path.equals("/api/feedback")) {
            storeFeedback(exchange, body);
        } else if (path.equals("/oauth/token")) {
            send(exchange, 401, error("League\\OAuth2\\Server\\Exception\\OAuthServerException",
                    body.contains("grant_type=refresh_token") ? "The refresh token is invalid."
                            : "The user credentials were incorrect."));
        } else if (path.equals("/api/license-installs") || path.endsWith("/deactivate")) {
            send(exchange, 403, error("App\\Exceptions\\LicenseInstallException",
                    "No license can be installed for this account."));
        } else if (path.startsWith("/api/license-installs/") && path.endsWith("/verify")) {
            send(exchange, 403, error("App\\Exceptions\\LicenseInstallVerifyException",
                    "The license install could not be verified."));
        } else if (path.equals("/api/google/receipts/check")) {
            send(exchange, 403, error("App\\Exceptions\\UserCandidateException",
                    "This Google Play purchase cannot be linked to an account."));
        } else if (path.startsWith("/api/google/receipts/")) {
            send(exchange, 403, error("App\\Exceptions\\GoogleReceiptException",
                    "This Google Play purchase could not be verified."));
        } else if (path.equals("/api/user-candidates")) {
            send(exchange, 422, error("App\\Exceptions\\UserCandidateException",
                    "An account cannot be created for this email."));
        } else if (path.equals("/api/user-candidates/verify")) {
            send(exchange, 422, error("App\\Exceptions\\UserCandidateVerifyException",
                    "The verification code is not valid."));
        } else if (path.equals("/api/password/reset")) {
            send(exchange, 422, error("App\\Exceptions\\PasswordResetException",
                    "A password reset cannot be sent for this email."));
        } else if (path.equals("/api/user")) {
            send(exchange, 401, error("League\\OAuth2\\Server\\Exception\\OAuthServerException", "Unauthenticated."));
        } else {
            send(exchange, 404, error("NotFoundHttpException", "No such call: " + path));
        }
    }

    void sendBundle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Matcher asked = Pattern.compile("version=@?(\\d+)").matcher(query);
        Path content = data.resolve("content");
        Path config = content.resolve("config.json");
        Matcher current = Pattern.compile("\"version\"\\s*:\\s*(\\d+)")
                .matcher(Files.exists(config) ? Files.readString(config) : "");
        if (!current.find() || (asked.find() && Long.parseLong(asked.group(1)) >= Long.parseLong(current.group(1)))) {
            send(exchange, 204, "");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(content)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(content.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    void storeFeedback(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        if (form.getOrDefault("email", "").isBlank() || form.getOrDefault("feedback", "").isBlank()) {
            send(exchange, 422, error("Illuminate\\Validation\\ValidationException",
                    "The email and feedback fields are required."));
            return;
        }
        Path folder = Files.createDirectories(data.resolve("feedback"));
        Files.writeString(folder.resolve("feedback-" + System.nanoTime() + ".json"),
                "{\"email\":" + quote(form.get("email")) + ",\"feedback\":" + quote(form.get("feedback"))
                        + ",\"deviceInfo\":" + form.getOrDefault("deviceInfo", "null") + "}\n");
        send(exchange, 200, "{\"message\":\"Feedback received.\"}");
    }

    static String error(String exception, String message) {
        return "{\"exception\":" + quote(exception) + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
