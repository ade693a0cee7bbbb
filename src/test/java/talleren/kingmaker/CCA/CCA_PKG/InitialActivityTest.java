package talleren.kingmaker.CCA.CCA_PKG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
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
import talleren.kingmaker.R;

@Config(shadows = InitialActivityTest.PostRecorder.class)
public class InitialActivityTest extends AppTest {

    /** Records what a WebView posts, which the stock shadow does not. */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            data = postData;
        }
    }

    private InitialActivity initial(String accessCode, String merchantId) {
        PostRecorder.url = null;
        next(login("9876500001", "asha@123"));
        InitialActivity activity = Robolectric.setupActivity(InitialActivity.class);
        ((TextView) activity.findViewById(R.id.accessCode)).setText(accessCode);
        ((TextView) activity.findViewById(R.id.merchantId)).setText(merchantId);
        click(activity, R.id.pay);
        return activity;
    }

    @Test
    public void missingParametersAreRefused() {
        InitialActivity activity = initial("", "M77");
        assertEquals("Toast: All parameters are mandatory.", toast());
        assertNull(next(activity));
    }

    @Test
    public void orderIsEncryptedPostedAndEndsInItsStatus() throws Exception {
        Intent order = next(initial("AC123", "M77"));
        assertEquals("1555.0", order.getStringExtra("amount"));
        WebViewActivity activity = start(WebViewActivity.class, order);
        assertEquals(backend.url() + "/transaction/initTrans", PostRecorder.url);

        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        RequestBody form = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), PostRecorder.data);
        Response posted = browser.newCall(new Request.Builder().url(PostRecorder.url).post(form).build()).execute();
        String finalPage = posted.header("Location");
        assertTrue(finalPage.startsWith(order.getStringExtra("redirect_url")));
        String html = browser.newCall(new Request.Builder().url(ServerAddress.of(finalPage)).build()).execute().body().string();
        assertTrue(html, html.contains("amount=1555.0&currency=INR&order_status=Failure"));

        ShadowWebView webView = shadowOf(activity.webview);
        webView.getWebViewClient().onPageFinished(activity.webview, finalPage);
        assertTrue(webView.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((WebViewActivity.StatusReader) webView.getJavascriptInterface("HTMLOUT")).processHTML(html);
        StatusActivity status = start(StatusActivity.class, next(activity));
        assertEquals("Transaction Declined!", text(status, R.id.textView1));
    }

    @Test
    public void keyThatCannotBeHadEndsInAMessage() {
        Intent order = next(initial("AC123", "M77")).putExtra("rsa_key_url", "https://payments-backend.example/merchant/none");
        WebViewActivity activity = start(WebViewActivity.class, order);
        assertEquals("Could not get the payment key, try again", toast());
        assertTrue(activity.isFinishing());
        assertNull(PostRecorder.url);
    }
}
