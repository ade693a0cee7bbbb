/*
 * Tests the card payment path from the dashboard through InitialActivity and WebViewActivity to
 * StatusActivity against the test backend. PostRecorder replaces WebView.postUrl and keeps the
 * posted URL and body in static fields. The main test replays that body with OkHttp, follows the
 * redirect by hand and feeds the final page to the WebView's client and JavaScript bridge, as a
 * browser would. The other tests check that pay builds a new order and refuses an empty field, and
 * that a key URL giving no key ends WebViewActivity with a toast and no post.
 */
package talleren.kingmaker.CCA.CCA_PKG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import backend.ServerAddress;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talleren.kingmaker.AppTest;
import talleren.kingmaker.MainActivity_Desh;
import talleren.kingmaker.R;

@Config(shadows = InitialActivityTest.PostRecorder.class)
public class InitialActivityTest extends AppTest {

    /** Records what a WebView posts, which the stock shadow does not. */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        /**
         * These fields are static so the test can read what the activity's own WebView posted.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            data = postData;
        }
    }

    /** Logs in and opens the card payment from the dashboard's `ft` tile. */
    private InitialActivity initial() {
        // Cleared on each setup, so a post left over from an earlier test is never taken for this
        // one.
        PostRecorder.url = null;
        // next(login(...)) is the dashboard intent that LoginActivity started after a successful
        // login.
        MainActivity_Desh dashboard = start(MainActivity_Desh.class, next(login("9876500001", "asha@123")));
        click(dashboard, R.id.ft);
        // The click on the ft tile recorded a start of InitialActivity, and that intent is started
        // here.
        return start(InitialActivity.class, next(dashboard));
    }

    @Test
    public void payResendsTheUsersOrderAndRefusesMissingParameters() {
        InitialActivity activity = initial();
        // Consumes the WebViewActivity start that InitialActivity made on opening, so the next
        // read sees only the start made by the pay click.
        next(activity);
        click(activity, R.id.pay);
        String orderId = next(activity).getStringExtra("order_id");
        // The order id must be digits followed by HKM101, as in 1712345HKM101.
        assertTrue(orderId, orderId.matches("\\d+HKM101"));
        ((TextView) activity.findViewById(R.id.merchantId)).setText("");
        click(activity, R.id.pay);
        assertEquals("Toast: All parameters are mandatory.", toast());
        assertNull(next(activity));
    }

    @Test
    public void orderIsEncryptedPostedAndEndsInItsStatus() throws Exception {
        InitialActivity initial = initial();
        // No toast means InitialActivity raised no error while building the order.
        assertNull(toast());
        Intent order = next(initial);
        assertEquals(WebViewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(initial.getString(R.string.access_code), order.getStringExtra("access_code"));
        assertEquals(initial.getString(R.string.merchant_id), order.getStringExtra("merchant_id"));
        assertEquals("1555.0", order.getStringExtra("amount"));
        WebViewActivity activity = start(WebViewActivity.class, order);
        assertEquals(backend.url() + "/transaction/initTrans", PostRecorder.url);

        // Redirects are not followed, so the Location header naming the final page can be checked
        // against redirect_url.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // Replays the exact bytes the WebView would have posted, sent as a form body.
        RequestBody form = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), PostRecorder.data);
        Response posted = browser.newCall(new Request.Builder().url(PostRecorder.url).post(form).build()).execute();
        String finalPage = posted.header("Location");
        assertTrue(finalPage.startsWith(order.getStringExtra("redirect_url")));
        String html = browser.newCall(new Request.Builder().url(ServerAddress.of(finalPage)).build()).execute().body().string();
        // The final page must show the amount and currency that were encrypted into enc_val, along
        // with the Failure status.
        assertTrue(html, html.contains("amount=1555.0&currency=INR&order_status=Failure"));

        ShadowWebView webView = shadowOf(activity.webview);
        // The client's page-finished hook is called directly because the shadow WebView loads no
        // pages. finalPage starts with redirect_url, so the hook must inject the javascript: call.
        webView.getWebViewClient().onPageFinished(activity.webview, finalPage);
        assertTrue(webView.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((WebViewActivity.StatusReader) webView.getJavascriptInterface("HTMLOUT")).processHTML(html);
        StatusActivity status = start(StatusActivity.class, next(activity));
        // "Failure" in the page maps to "Transaction Declined!".
        assertEquals("Transaction Declined!", text(status, R.id.textView1));
    }

    @Test
    public void keyThatCannotBeHadEndsInAMessage() {
        // Points the key request at a URL that gives no usable key, so encVal stays null.
        Intent order = next(initial()).putExtra("rsa_key_url", "https://payments-backend.example/merchant/none");
        WebViewActivity activity = start(WebViewActivity.class, order);
        assertEquals("Could not get the payment key, try again", toast());
        assertTrue(activity.isFinishing());
        // With no post recorded, the form was never sent.
        assertNull(PostRecorder.url);
    }
}
