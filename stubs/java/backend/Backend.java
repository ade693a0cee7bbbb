// Stand-in for the app's backend (see the class comment below and the README).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend: one small HTTP server on 127.0.0.1 that keeps users, wallets,
 * senders, beneficiaries, OTPs and transfers in memory and answers each endpoint the app posts to
 * from that state. The first users, banks, senders and beneficiaries come from backend.json beside
 * it. OTPs are random and written to the console in place of an SMS. The card gateway's stand-in
 * is served by the same server.
 */
public class Backend {
    /** The whole state: settings, users, banks, senders, beneficiaries and transfers. */
    public final JSONObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public Backend(int port) throws IOException, JSONException {
        data = new JSONObject(new String(read(Backend.class.getResourceAsStream("backend.json")),
                StandardCharsets.UTF_8));
        data.put("transfers", new JSONArray());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/recharge/", this::app);
        CardGateway gateway = new CardGateway();
        server.createContext("/merchant/", gateway::merchant);
        server.createContext("/transaction/", gateway::order);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void app(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
            }
            send(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString(), "application/json");
        } catch (JSONException e) {
            send(exchange, 500, e.toString(), "text/plain");
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> f) throws JSONException {
        if (f.containsKey("token") && !f.get("token").equals(data.getString("app_token"))) {
            return result(new JSONObject().put("status", 0).put("message", "Invalid app token"));
        }
        switch (endpoint) {
            case "login": return login(f);
            case "wallet_balance": return walletBalance(f);
            case "bankDetail1": return new JSONObject().put("bank", data.getJSONArray("banks"));
            case "get_beneficiary_list_data": return beneficiaryList(f);
            case "add_customer_validation": return addCustomer(f);
            case "verify_otc_sender": return verifyOtp(f);
            case "getTransactionHistory": return history(f);
            case "remittance": return remittance(f);
            default: return null;
        }
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        JSONObject user = find("users", "mobile", f.get("mobile"));
        if (user == null || !user.getString("password").equals(f.get("password"))) {
            return result(new JSONObject().put("status", 0).put("message", "Invalid mobile or password"));
        }
        user.put("ftoken", f.get("ftoken"));
        return result(new JSONObject().put("status", 1).put("uid", user.getString("uid"))
                .put("name", user.getString("name")).put("mobile", user.getString("mobile")));
    }

    private JSONObject walletBalance(Map<String, String> f) throws JSONException {
        JSONObject user = find("users", "uid", f.get("uid"));
        if (user == null) {
            return result(new JSONObject().put("status", 0).put("message", "Unknown user"));
        }
        JSONObject row = new JSONObject(user.toString());
        row.remove("password");
        row.remove("pin");
        return result(row.put("amt", money(user.getDouble("amt")))
                .put("appversion", data.getString("appversion"))
                .put("maintain", data.getString("maintain")).put("mreason", data.getString("mreason"))
                .put("tkmatch", user.optString("ftoken").equals(f.get("ftoken")) ? "1" : "0"));
    }

    private JSONObject beneficiaryList(Map<String, String> f) throws JSONException {
        JSONObject sender = sender(f.get("uid"), f.get("mobile"));
        if (sender == null) {
            return result(new JSONObject().put("status", 0).put("message", "Sender not registered"));
        }
        if (!sender.getBoolean("verified")) {
            sendOtp(sender);
            return result(new JSONObject().put("status", 2).put("code", sender.getString("rid")));
        }
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("beneficiaries");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("sender").equals(sender.getString("mobile"))) {
                list.put(all.getJSONObject(i));
            }
        }
        return result(new JSONObject().put("status", 1).put("moblimit", sender.getDouble("moblimit"))
                .put("code", sender.getString("rid"))).put("data", list);
    }

    private JSONObject addCustomer(Map<String, String> f) throws JSONException {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("\\d{10}") || isEmpty(f.get("fname"))) {
            return result(new JSONObject().put("status", "0").put("message", "Mobile and first name required"));
        }
        JSONObject sender = sender(f.get("uid"), mobile);
        if (sender == null) {
            JSONArray senders = data.getJSONArray("senders");
            sender = new JSONObject().put("rid", "S" + (senders.length() + 1)).put("uid", f.get("uid"))
                    .put("mobile", mobile).put("name", f.get("fname") + " " + f.get("lname"))
                    .put("pincode", f.get("pincode")).put("moblimit", data.getDouble("sender_limit"))
                    .put("verified", false);
            senders.put(sender);
        }
        boolean verified = sender.getBoolean("verified");
        if (!verified) {
            sendOtp(sender);
        }
        return result(new JSONObject().put("status", "1").put("isverify", verified ? "1" : "0")
                .put("rid", sender.getString("rid")));
    }

    private JSONObject verifyOtp(Map<String, String> f) throws JSONException {
        JSONObject sender = find("senders", "rid", f.get("rid"));
        boolean ok = sender != null && sender.has("otp") && sender.getString("otp").equals(f.get("varify_otc"));
        if (ok) {
            sender.put("verified", true).remove("otp");
        }
        return result(new JSONObject().put("status", ok ? 1 : 0).put("message", ok ? "Verified" : "Invalid OTP"));
    }

    private JSONObject history(Map<String, String> f) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("transfers");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("uid").equals(f.get("uid"))) {
                list.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("data", list);
    }

    private JSONObject remittance(Map<String, String> f) throws JSONException {
        JSONObject user = find("users", "uid", f.get("uid"));
        if (user == null || !user.getString("pin").equals(f.get("pin"))) {
            return result(new JSONObject().put("status", 2).put("message", "Incorrect PIN"));
        }
        JSONObject sender = sender(f.get("uid"), f.get("mobile_number"));
        JSONObject bene = find("beneficiaries", "id", f.get("bene_id"));
        double amount;
        try {
            amount = Double.parseDouble(f.get("amount"));
        } catch (NumberFormatException | NullPointerException e) {
            amount = 0;
        }
        double charges = Math.round(amount * 2) / 100.0;
        String refusal = null;
        if (sender == null || !sender.getBoolean("verified") || bene == null
                || !bene.getString("sender").equals(sender.getString("mobile"))) {
            refusal = "Unknown sender or beneficiary";
        } else if (!(amount > 0)) {
            refusal = "Invalid amount";
        } else if (amount > sender.getDouble("moblimit")) {
            refusal = "Sender limit exceeded";
        } else if (amount + charges > user.getDouble("amt")) {
            refusal = "Insufficient wallet balance";
        }
        if (refusal != null) {
            return result(new JSONObject().put("status", 0).put("message", refusal));
        }
        user.put("amt", user.getDouble("amt") - amount - charges);
        sender.put("moblimit", sender.getDouble("moblimit") - amount);
        JSONArray transfers = data.getJSONArray("transfers");
        String transId = "T" + (1001 + transfers.length());
        transfers.put(new JSONObject().put("uid", user.getString("uid")).put("BENE_ID", bene.getString("id"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("amount", money(amount)).put("transfer_status", "SUCCESS")
                .put("ref_no", transId + "-" + f.get("routingType")).put("account_number", bene.getString("account_number"))
                .put("remittermobile", sender.getString("mobile")));
        return result(new JSONObject().put("status", 1).put("message", "Transaction Successful")
                .put("amount", money(amount)).put("charges", money(charges)).put("transId", transId)
                .put("bank_name", bene.getString("bank")).put("account_number", bene.getString("account_number"))
                .put("account_name", bene.getString("name")));
    }

    private void sendOtp(JSONObject sender) throws JSONException {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        sender.put("otp", otp);
        System.out.println("SMS to " + sender.getString("mobile") + ": your OTP is " + otp);
    }

    private JSONObject sender(String uid, String mobile) throws JSONException {
        JSONObject sender = find("senders", "mobile", mobile);
        return sender != null && sender.getString("uid").equals(uid) ? sender : null;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(JSONObject row) throws JSONException {
        return new JSONObject().put("result", new JSONArray().put(row));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
