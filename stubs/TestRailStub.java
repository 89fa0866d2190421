/*
 * Stand-in for a TestRail server, for running the tool on a machine that has none. It answers the
 * two API v2 calls that the tool makes, add_run and add_results_for_cases, keeps runs and results
 * in memory, and prints each call that it accepts. JDK only; start it with
 *   java stubs/TestRailStub.java PORT USER PASSWORD PROJECT_ID...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRailStub {
    private static final Pattern CALL = Pattern.compile("/api/v2/(add_run|add_results_for_cases)/(\\d+)");

    private final String authorization;
    private final Set<Integer> projects = new HashSet<>();
    private final Map<Integer, List<String>> runResults = new HashMap<>();

    private TestRailStub(String user, String password) {
        String credentials = user + ":" + password;
        authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: java stubs/TestRailStub.java PORT USER PASSWORD PROJECT_ID...");
            System.exit(2);
        }
        TestRailStub stub = new TestRailStub(args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            stub.projects.add(Integer.parseInt(args[i]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("TestRail stand-in listening on http://localhost:" + args[0] + " for projects " + stub.projects);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, error("Authentication failed: invalid or missing user/password."));
            return;
        }
        Matcher call = CALL.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        if (!"POST".equals(exchange.getRequestMethod()) || !"/index.php".equals(exchange.getRequestURI().getPath()) || !call.matches()) {
            answer(exchange, 400, error("Unknown method."));
            return;
        }
        if (!body.startsWith("{") || !body.endsWith("}")) {
            answer(exchange, 400, error("The body is not a JSON object."));
            return;
        }
        int id = Integer.parseInt(call.group(2));
        if (call.group(1).equals("add_run")) {
            // Only the project id is checked; suite_id and milestone_id in the body are never
            // looked at, unlike TestRail, which answers 400 for a suite or milestone that does not
            // exist.
            if (!projects.contains(id)) {
                answer(exchange, 400, error("Field :project_id is not a valid or accessible project."));
                return;
            }
            int runId = runResults.size() + 1;
            runResults.put(runId, new ArrayList<>());
            System.out.println("add_run " + id + " " + body);
            String posted = body.substring(1, body.length() - 1).trim();
            answer(exchange, 200, "{\"id\":" + runId + ",\"project_id\":" + id + (posted.isEmpty() ? "" : "," + posted) + "}");
        } else {
            List<String> results = runResults.get(id);
            int start = body.indexOf('[');
            if (results == null) {
                answer(exchange, 400, error("Field :run_id is not a valid run."));
                return;
            }
            if (start < 0 || body.lastIndexOf(']') < start) {
                answer(exchange, 400, error("Field :results is required."));
                return;
            }
            System.out.println("add_results_for_cases " + id + " " + body);
            String posted = body.substring(start, body.lastIndexOf(']') + 1);
            results.add(posted);
            // The answer echoes the posted results array, unlike TestRail, which answers with the
            // result records it created, each with its own id.
            answer(exchange, 200, posted);
        }
    }

    private static String error(String message) {
        return "{\"error\":\"" + message + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
