/*
 * Opens a payment screen, fills its order id and a fixed amount, and at once tries to launch
 * WebViewActivity with the form values as intent extras. init runs from onCreate and calls
 * startPayment straight away, so the first launch uses the order id made there. onStart then
 * writes a fresh order id into the field, and a later onClick picks that one up. onClick and
 * startPayment build the same intent, and both need only access code, merchant id, currency and
 * amount to be non-blank.
 */
package talleren.kingmaker.CCA.CCA_PKG;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import talleren.kingmaker.CCA.ServiceUtility;
import talleren.kingmaker.MainActivity_Desh;
import talleren.kingmaker.R;

public class InitialActivity extends AppCompatActivity {
	String amountText;
	String dataId;
	private EditText accessCode;
	private EditText merchantId;
	private EditText currency;
	private EditText amount;
	private EditText orderId;
	private EditText rsaKeyUrl;
	private EditText redirectUrl;
	private EditText cancelUrl;
	double samount;
	/**
	 * Because this field is static, every instance of the activity shares its last value; init
	 * always sets it to 1555.0 before it is used.
	 */
	static double amountValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccactivity_initial);

		// Read the data
		dataId = MainActivity_Desh.nuid();


		// dataId must be read before init, because init appends it to the generated order id.
		init();
	}

	private void init() {
		accessCode = ( EditText ) findViewById( R.id.accessCode );
		merchantId = ( EditText ) findViewById( R.id.merchantId );
		orderId = ( EditText ) findViewById( R.id.orderId );
		currency = ( EditText ) findViewById( R.id.currency );
		amount = ( EditText ) findViewById( R.id.amount );
		rsaKeyUrl = ( EditText ) findViewById( R.id.rsaUrl );
		redirectUrl = ( EditText ) findViewById( R.id.redirectUrl );
		cancelUrl = ( EditText ) findViewById( R.id.cancelUrl );

		// The order id is the random number, the letter H, then dataId; for example 4821 with
		// dataId "77" gives "4821H77".
		Integer randomNum = ServiceUtility.randInt( 0, 9999999 );
		orderId.setText(randomNum.toString() + "H" + dataId);

		amountValue = 1555.0;
		// String.valueOf on the double yields "1555.0", which is what the amount field shows and
		// what gets sent.
		amountText = String.valueOf(amountValue);
		amount.setText(amountText);

		// Start the payment right away with the filled-in values
		startPayment();

	}

	@Override
	protected void onStart()
	{
		// This runs after onCreate on first launch and again each time the activity comes back to
		// the foreground, so every return gets a new order id; the payment already started from
		// init used the earlier one.
		super.onStart();

		Integer randomNum = ServiceUtility.randInt( 0, 9999999 );
		orderId.setText( randomNum.toString() + "H" + dataId );

	}

	public void onClick( View view ) {
		String vAccessCode = ServiceUtility.chkNull( accessCode.getText() )
				.toString().trim();
		String vMerchantId = ServiceUtility.chkNull( merchantId.getText() )
				.toString().trim();
		String vCurrency = ServiceUtility.chkNull( currency.getText() )
				.toString().trim();
		String vAmount = ServiceUtility.chkNull( amount.getText() ).toString()
				.trim();
		// Only these four values are checked for blankness, and trimming makes whitespace-only
		// input count as empty; order id, both URLs and the RSA key URL are passed on even when
		// empty.
		if ( !vAccessCode.equals( "" ) && !vMerchantId.equals( "" ) && !vCurrency.equals( "" )
				&& !vAmount.equals( "" )) {
			Intent intent = new Intent( this, WebViewActivity.class );
			intent.putExtra( "access_code",
					ServiceUtility.chkNull( accessCode.getText() ).toString()
							.trim() );
			intent.putExtra( "merchant_id",
					ServiceUtility.chkNull( merchantId.getText() ).toString()
							.trim() );
			intent.putExtra( "order_id",
					ServiceUtility.chkNull( orderId.getText() ).toString()
							.trim() );
			intent.putExtra( "currency",
					ServiceUtility.chkNull( currency.getText() ).toString()
							.trim() );
			intent.putExtra( "amount",
					ServiceUtility.chkNull( amount.getText() ).toString()
							.trim() );
			intent.putExtra( "redirect_url",
					ServiceUtility.chkNull( redirectUrl.getText() ).toString()
							.trim() );
			intent.putExtra( "cancel_url",
					ServiceUtility.chkNull( cancelUrl.getText() ).toString()
							.trim() );
			intent.putExtra( "rsa_key_url",
					ServiceUtility.chkNull( rsaKeyUrl.getText() ).toString() .trim() );

			// merchant_param2 is always the literal "3", whatever the form holds.
			intent.putExtra( "merchant_param2", "3" );
			startActivity( intent );
		} else {
			showToast( "All parameters are mandatory." );
		}
	}
	public void startPayment(){

		String vAccessCode = ServiceUtility.chkNull( accessCode.getText() )
				.toString().trim();
		String vMerchantId = ServiceUtility.chkNull( merchantId.getText() )
				.toString().trim();
		String vCurrency = ServiceUtility.chkNull( currency.getText() )
				.toString().trim();
		String vAmount = ServiceUtility.chkNull( amount.getText() ).toString()
				.trim();
		// This makes the same check and adds the same extras as onClick; it is called directly
		// from init, so the payment screen opens without a tap.
		if ( !vAccessCode.equals( "" ) && !vMerchantId.equals( "" ) && !vCurrency.equals( "" )
				&& !vAmount.equals( "" )) {
			Intent intent = new Intent( this, WebViewActivity.class );
			intent.putExtra( "access_code",
					ServiceUtility.chkNull( accessCode.getText() ).toString()
							.trim() );
			intent.putExtra( "merchant_id",
					ServiceUtility.chkNull( merchantId.getText() ).toString()
							.trim() );
			intent.putExtra( "order_id",
					ServiceUtility.chkNull( orderId.getText() ).toString()
							.trim() );
			intent.putExtra( "currency",
					ServiceUtility.chkNull( currency.getText() ).toString()
							.trim() );
			intent.putExtra( "amount",
					ServiceUtility.chkNull( amount.getText() ).toString()
							.trim() );
			intent.putExtra( "redirect_url",
					ServiceUtility.chkNull( redirectUrl.getText() ).toString()
							.trim() );
			intent.putExtra( "cancel_url",
					ServiceUtility.chkNull( cancelUrl.getText() ).toString()
							.trim() );
			intent.putExtra( "rsa_key_url",
					ServiceUtility.chkNull( rsaKeyUrl.getText() ).toString() .trim() );

			intent.putExtra( "merchant_param2", "3" );
			startActivity( intent );
		} else {
			showToast( "All parameters are mandatory." );
		}
	}
	public void showToast( String msg ) {
		// Every message is shown with the prefix "Toast: " for the long duration.
		Toast.makeText( this, "Toast: " + msg, Toast.LENGTH_LONG ).show();
	}
}
