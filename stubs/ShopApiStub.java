package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the shop's API server, which can't be had here. Start it from the project's root
 * with: java stubs/ShopApiStub.java [port]
 *
 * It knows the customers in customers.tsv beside it. mobile_login makes a fresh 4-digit code for a
 * known number and prints it as the text message it would send; otp_login checks that code and
 * answers the customer's data; device_save records the device id for the logged-in customer. Codes
 * and logins are kept per X-Session header, a request without one counting as one session.
 */
public class ShopApiStub {
    public static final int PORT = 8089;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Map<String, String>> customers = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> loggedIn = new ConcurrentHashMap<>();
    /** Device ids by customer_id. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private HttpServer server;

    public ShopApiStub(Path customerFile) throws IOException {
        List<String> lines = Files.readAllLines(customerFile);
        String[] columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t");
            Map<String, String> customer = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                customer.put(columns[i], cells[i]);
            }
            customers.put(customer.get("telephone"), customer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new ShopApiStub(Path.of("stubs", "customers.tsv")).start(port);
        System.out.println("Shop API stand-in listening on http://localhost:" + port + "/api/");
    }

    public ShopApiStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent in a session ("" for no session header), or null. */
    public String codeFor(String session) {
        String[] pending = codes.get(session);
        return pending == null ? null : pending[1];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String session = exchange.getRequestHeaders().getFirst("X-Session");
        session = session == null ? "" : session;
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/mobile_login")) {
            answer = mobileLogin(session, field(body, "mobile"));
        } else if (path.endsWith("/otp_login")) {
            answer = otpLogin(session, field(body, "otp"));
        } else if (path.endsWith("/device_save")) {
            answer = deviceSave(session, field(body, "device_id"));
        } else {
            reply(exchange, 404, "Not found: " + path);
            return;
        }
        reply(exchange, 200, answer);
    }

    private String mobileLogin(String session, String mobile) {
        Map<String, String> customer = customers.get(mobile);
        if (customer == null) {
            return error("No account uses this mobile number");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(session, new String[]{mobile, code});
        System.out.println("SMS to " + mobile + ": your login code is " + code);
        return "{\"success\": 1, \"otp\": \"" + code + "\"}";
    }

    private String otpLogin(String session, String otp) {
        String[] pending = codes.get(session);
        if (pending == null || !pending[1].equals(otp)) {
            return error("The code is wrong or has expired");
        }
        codes.remove(session);
        Map<String, String> customer = customers.get(pending[0]);
        loggedIn.put(session, customer);
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : customer.entrySet()) {
            data.append(data.length() == 0 ? "{" : ", ").append(quote(e.getKey())).append(": ").append(quote(e.getValue()));
        }
        return "{\"success\": 1, \"data\": " + data + "}}";
    }

    private String deviceSave(String session, String deviceId) {
        Map<String, String> customer = loggedIn.get(session);
        if (customer == null) {
            return error("Log in first");
        }
        devices.put(customer.get("customer_id"), deviceId == null ? "" : deviceId);
        return "{\"success\": 1}";
    }

    /** A string or number field of a flat JSON object, or null when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1);
    }

    private static String error(String message) {
        return "{\"success\": 0, \"error\": [" + quote(message) + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
