/*
 * Runs a card payment inside one WebView in three steps. onCreate shows the WebView and starts
 * RenderView, whose background step posts access_code and order_id to the rsa_key_url extra and,
 * when the reply is non-empty and holds no "ERROR", RSA-encrypts the amount and currency, joined
 * with the Constants separators, using that reply as the key. On the main thread, onPostExecute
 * either ends the screen with a toast or enables JavaScript, the page-finished hook and the
 * StatusReader bridge, and then posts the order form to the transaction URL. When a page under
 * redirect_url or cancel_url finishes loading, its HTML goes to StatusReader, which turns it into
 * a status text for StatusActivity.
 */
package talleren.kingmaker.CCA.CCA_PKG;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.ServerAddress;
import talleren.kingmaker.CCA.Constants;
import talleren.kingmaker.CCA.RSAUtility;
import talleren.kingmaker.ServiceHandler;

/**
 * Fetches the order's RSA key, encrypts the amount and currency with it, posts the order to the
 * gateway in a WebView and, once the gateway's final page has loaded, opens StatusActivity with
 * the order's status.
 */
public class WebViewActivity extends AppCompatActivity {
	/**
	 * The intent that started this screen; extra() reads every order value from its string extras.
	 */
	Intent mainIntent;
	/**
	 * Holds the encrypted amount and currency. It stays null when the key call fails or replies
	 * with an error, and onPostExecute checks for that.
	 */
	String encVal;
	String vResponse;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new WebView(this);
		setContentView(webview);
		mainIntent = getIntent();
		new RenderView().execute();
	}

	private String extra(String name) {
		return mainIntent.getStringExtra(name);
	}

	private class RenderView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_code", extra("access_code")));
			params.add(new BasicNameValuePair("order_id", extra("order_id")));
			// makeServiceCall returns null when the call fails, so the isEmpty check below also
			// covers a network failure.
			vResponse = new ServiceHandler().makeServiceCall(extra("rsa_key_url"), ServiceHandler.POST, params);
			if (!TextUtils.isEmpty(vResponse) && !vResponse.contains("ERROR")) {
				String vEncVal = "amount" + Constants.PARAMETER_EQUALS + extra("amount")
						+ Constants.PARAMETER_SEP + "currency" + Constants.PARAMETER_EQUALS + extra("currency");
				encVal = RSAUtility.encrypt(vEncVal, vResponse);
			}
			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Void result) {
			// A null encVal means no usable key, so the screen ends before anything is posted to
			// the gateway.
			if (encVal == null) {
				Toast.makeText(WebViewActivity.this, "Could not get the payment key, try again", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			webview.getSettings().setJavaScriptEnabled(true);
			// The bridge must be registered under "HTMLOUT" before the final page loads, because
			// the javascript: URL injected below calls window.HTMLOUT.processHTML.
			webview.addJavascriptInterface(new StatusReader(), "HTMLOUT");
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Only the two return pages are read, and every other page that finishes
					// loading is left alone. The check is a prefix match, so a query string after
					// either URL still counts.
					if (url.startsWith(extra("redirect_url")) || url.startsWith(extra("cancel_url"))) {
						view.loadUrl("javascript:window.HTMLOUT.processHTML(document.documentElement.outerHTML);");
					}
				}
			});
			StringBuilder postData = new StringBuilder();
			try {
				// Each value is URL-encoded and followed by the separator. enc_val is appended
				// last, so the body has no trailing separator.
				for (String name : new String[]{"access_code", "merchant_id", "order_id", "redirect_url", "cancel_url", "merchant_param2"}) {
					postData.append(name).append(Constants.PARAMETER_EQUALS).append(URLEncoder.encode(extra(name), "UTF-8")).append(Constants.PARAMETER_SEP);
				}
				postData.append("enc_val").append(Constants.PARAMETER_EQUALS).append(URLEncoder.encode(encVal, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this is rethrown unchecked and does not occur in
				// practice.
				throw new IllegalStateException(e);
			}
			// After URL-encoding the body holds only ASCII, so the default charset of getBytes()
			// does not change it.
			webview.postUrl(ServerAddress.of(Constants.TRANS_URL), postData.toString().getBytes());
		}
	}

	/** Reads the order status from the gateway's final page. */
	class StatusReader {
		@JavascriptInterface
		public void processHTML(String html) {
			String status;
			// The words are checked in this order, so a page holding both "Failure" and "Success"
			// counts as declined. A page with none of the three words gives "Status Not Known!".
			if (html.contains("Failure")) {
				status = "Transaction Declined!";
			} else if (html.contains("Success")) {
				status = "Transaction Successful!";
			} else if (html.contains("Aborted")) {
				status = "Transaction Cancelled!";
			} else {
				status = "Status Not Known!";
			}
			Intent intent = new Intent(WebViewActivity.this, StatusActivity.class);
			intent.putExtra("transStatus", status);
			startActivity(intent);
			finish();
		}
	}
}
