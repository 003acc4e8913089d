// Stand-in for the app's PHP backend (earn_tree/*.php), which cannot be had: a small HTTP server that
// loads users, referrals, quizzes, rewards and the Ludo room code from stubs/backend/data.json, keeps
// them in memory and answers from them and from what is posted. Start: see README.md.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {
    private final JSONObject data;
    private final JSONObject users;
    private final JSONObject rewards;
    private final Map<String, String> lastClaims = new HashMap<>();
    private final Set<String> monthlyClaimed = new HashSet<>();
    public final List<Map<String, String>> requests = new ArrayList<>();
    public HttpServer server;

    private BackendStub(JSONObject data) throws JSONException {
        this.data = data;
        this.users = data.getJSONObject("users");
        this.rewards = data.getJSONObject("rewards");
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).server;
        System.out.println("Backend stub at http://localhost:" + server.getAddress().getPort() + "/earn_tree/");
    }

    /** Starts a stub with fresh data from data.json on the port (0: a free one). */
    public static BackendStub start(int port) throws Exception {
        BackendStub stub = new BackendStub(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)));
        stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.createContext("/earn_tree/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/earn_tree/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(endpoint, params);
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] body = (answer == null ? "Not Found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        String id = params.getOrDefault("telegram_id", "");
        JSONObject user = users.optJSONObject(id);
        switch (endpoint) {
            case "get_quizzes.php":
                return new JSONObject().put("status", "success").put("quizzes", data.getJSONArray("quizzes"));
            case "telegram_webhook.php":
                return new JSONObject().put("success", true).put("room_code", data.optString("ludo_room_code", ""));
        }
        if (user == null) {
            return new JSONObject().put("status", "error").put("message", "User not found").put("is_winner", false);
        }
        switch (endpoint) {
            case "get_user.php":
                return new JSONObject().put("status", "success").put("first_name", user.getString("first_name"))
                        .put("balance", user.getInt("balance")).put("account_status", user.getString("account_status"));
            case "deposit.php":
                requests.add(params);
                return result("success", "Deposit request of " + params.get("method") + " (TrxID " + params.get("trx_id") + ") received");
            case "withdraw.php": {
                int amount = Integer.parseInt(params.get("amount"));
                if (amount > user.getInt("balance")) return result("error", "Insufficient balance");
                requests.add(params);
                add(user, -amount);
                return result("success", "Withdraw request of " + amount + " BDT received");
            }
            case "daily_bonus.php":
            case "watch_earn.php": {
                String key = endpoint + id, today = LocalDate.now().toString();
                if (today.equals(lastClaims.get(key))) return result("error", "Already claimed today");
                lastClaims.put(key, today);
                int reward = rewards.getInt(endpoint.equals("daily_bonus.php") ? "daily_bonus" : "watch_earn");
                add(user, reward);
                return result("success", reward + " BDT added to your balance");
            }
            case "spin_reward.php": {
                JSONArray prizes = rewards.getJSONArray("spin");
                int reward = prizes.getInt(new Random().nextInt(prizes.length()));
                add(user, reward);
                return result("success", "You won " + reward + " BDT");
            }
            case "quiz_reward.php":
                if (!"success".equals(params.get("quiz_result"))) return result("error", "Not all answers were right: no reward");
                add(user, rewards.getInt("quiz"));
                return result("success", rewards.getInt("quiz") + " BDT quiz reward added");
            case "monthly_reward.php": {
                boolean winner = contains(data.getJSONArray("monthly_winners"), id) && !monthlyClaimed.contains(id);
                if (!"claim".equals(params.get("action"))) {
                    return new JSONObject().put("is_winner", winner)
                            .put("message", winner ? "You are this month's winner!" : "You are not a winner this month");
                }
                if (!winner) return result("error", "No monthly reward to claim");
                monthlyClaimed.add(id);
                add(user, rewards.getInt("monthly"));
                return result("success", rewards.getInt("monthly") + " BDT monthly reward added");
            }
            case "get_team.php": {
                JSONArray referrals = new JSONArray();
                for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                    JSONObject other = users.getJSONObject(it.next());
                    if (id.equals(other.optString("referrer"))) {
                        referrals.put(new JSONObject().put("first_name", other.getString("first_name"))
                                .put("username", other.getString("username")).put("status", other.getString("account_status")));
                    }
                }
                return new JSONObject().put("status", "success").put("total_referrals", referrals.length()).put("referrals", referrals);
            }
        }
        return null;
    }

    private static JSONObject result(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static void add(JSONObject user, int amount) throws JSONException {
        user.put("balance", user.getInt("balance") + amount);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }
}
