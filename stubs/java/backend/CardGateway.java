// Stand-in for the card gateway and the merchant's pages (see the class comment below and the README).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the card gateway and the merchant's pages around it: an RSA key pair per order (the
 * public key as Base64 X.509), the order post, whose enc_val it decrypts with the order's private
 * key and answers unpaid, and the final pages at the redirect and cancel URLs that show the
 * order's status. No payment is ever taken.
 */
class CardGateway {
    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();

    /** The merchant's backend: rsa_key (POST access_code, order_id), order_response, order_cancel. */
    synchronized void merchant(HttpExchange exchange) throws IOException {
        Map<String, String> form = Backend.form(exchange);
        String path = exchange.getRequestURI().getPath();
        String orderId = form.get("order_id");
        if (path.endsWith("/rsa_key")) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                keys.put(orderId, pair);
                Backend.send(exchange, 200, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()), "text/plain");
            } catch (GeneralSecurityException e) {
                Backend.send(exchange, 500, "ERROR: " + e, "text/plain");
            }
        } else if (path.endsWith("/order_response") && orders.containsKey(orderId)) {
            page(exchange, 200, "order_id=" + orderId + "&" + orders.get(orderId) + "&order_status=Failure");
        } else if (path.endsWith("/order_cancel")) {
            page(exchange, 200, "order_id=" + orderId + "&order_status=Aborted");
        } else {
            page(exchange, 404, "Unknown order");
        }
    }

    /** The gateway's order post: decrypts enc_val and sends the browser on to redirect_url. */
    synchronized void order(HttpExchange exchange) throws IOException {
        Map<String, String> form = Backend.form(exchange);
        String orderId = form.get("order_id");
        KeyPair pair = keys.get(orderId);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(form.get("enc_val")));
            orders.put(orderId, new String(plain, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | RuntimeException e) {
            page(exchange, 400, "Invalid order: " + e);
            return;
        }
        exchange.getResponseHeaders().set("Location", form.get("redirect_url") + "?order_id=" + orderId);
        Backend.send(exchange, 302, "", "text/html");
    }

    private static void page(HttpExchange exchange, int code, String status) throws IOException {
        Backend.send(exchange, code, "<html><body><p>" + status + "</p></body></html>", "text/html");
    }
}
