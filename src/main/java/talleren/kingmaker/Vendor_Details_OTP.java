/*
 * Shows a cash vendor's name, address, mobile and amount, read from the "name", "address",
 * "mobile" and "amt" extras, with the amount after the rupee sign.
 */
package talleren.kingmaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the cash vendor handed in by MainActivity_Desh.needcash().
 */
public class Vendor_Details_OTP extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_details_otp);
        // getExtras() is null for an intent without extras, so this screen must be started with
        // them.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.name)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.address)).setText("Address: " + extras.getString("address"));
        ((TextView) findViewById(R.id.mobile)).setText("Mobile: " + extras.getString("mobile"));
        ((TextView) findViewById(R.id.amt)).setText("Amount: \u20B9" + extras.getString("amt"));
    }
}
