/*
 * Shows the transaction status string from the launching intent's "transStatus" extra in the
 * layout's text view, set once in onCreate.
 */
package talleren.kingmaker.CCA.CCA_PKG;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import talleren.kingmaker.R;

public class StatusActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccactivity_status);
		Intent mainIntent =  getIntent();
		((TextView)findViewById(R.id.textView1)).setText((mainIntent.getStringExtra("transStatus")));
	}

}
