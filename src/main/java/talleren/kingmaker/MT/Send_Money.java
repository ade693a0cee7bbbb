/*
 * Collects a money transfer from the user and posts it as a form to a remote remittance endpoint,
 * then shows the server's answer. The transfer is made of a receiver picked in a selection screen,
 * an amount, a PIN and an IMPS or NEFT mode. onCreate wires the views, reads the session user and
 * derives two values from the app's own signing certificate, and onActivityResult fills the
 * receiver fields. send() validates the input and starts SendRequest, whose onPostExecute parses
 * the reply and, on status 1, calls sendmoney() to show a receipt. The fields are shared mutable
 * state: send() refuses to proceed until onActivityResult has set benAccNo, and sendmoney() reads
 * the g* fields that onPostExecute fills just before calling it.
 */
package talleren.kingmaker.MT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import talleren.kingmaker.MainActivity_Desh;
import backend.ServerAddress;
import talleren.kingmaker.R;
import talleren.kingmaker.SessionManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one transfer; its String fields act as storage shared between UI callbacks, the
 * background task and the receipt dialog.
 */
public class Send_Money extends AppCompatActivity {
    String msg;
    String message;
    String message1;
    String gbank_name;
    String gaccount_number;
    String gaccount_name;
    String gamount;
    String gcharges;
    String gtransId;
    private static final int REQUEST_WALLET = 4;
    TextView amtt, cash, modee;
    String user_txnid, sstxnid;
    String spin, tk, ftk, uid, mt;
    public static String gmob;
    ProgressDialog pDialog;
    String limit;
    String time, stime;
    String limitmsg;
    String mob, sid, status, nam, mnum, msgg, bnam, ssmode, bifsc, txnid, mode, txnid1, settlement_time, bank_ref_no, error_code, mode1, bank_ref_no1, user_txnid1, settlement_time1, error_code1, acno, balance;
    String amount1, amount_debited, amount_debited1, bd_amt_deduction_status, bi, dbid, lcid, modeee, otp, receiverid1, rfund, rnam, serror_code, smessage, ssstatus, stotal_charges, subtxnid1, suser_txnid, total_charges, total_charges1, txn_status1, txn_time1, walletamt, walletamt2;
    EditText otpedit;
    /**
     * Static, so the last generated code outlives this instance and can be read through the class
     * rather than an object.
     */
    public static String storeotp;
    int create_otp, min, max;
    AlertDialog dialog;
    EditText rid, amt, pin;
    String benAccNo;
    /**
     * Starts as "IMPS", but send() overwrites it with the text of modee before validating, so this
     * initial value is not what gets sent.
     */
    String mod = "IMPS";
    String amount, amounts;
    SessionManager sessionManager;
    String smode;
    String samt;
    TextView wt;
    double extraamt;
    double extraamt2;
    double stod, wltamt2;
    double temp1;
    String response;
    String finalstatus;
    String samount_tobe_debited, rrid, samount;

    /**
     * Draws a uniform six-digit number: nextInt(900000) gives 0..899999, and adding 100000 shifts
     * it to 100000..999999. For example, a draw of 234 yields 100234. The value is kept in
     * create_otp, copied as text into storeotp and returned widened to long.
     */
    public long otp() {

        min = 100000; //smallest number with 6 digits
        max = 999999; // largest number with 6 digits

        Random r = new SecureRandom();
        int x = r.nextInt(max - min + 1) + min;

        create_otp = x;
        storeotp = String.valueOf(x);
        return x;

    }

    /**
     * Binds the form views, attaches the amount watcher, then loads the session user and the
     * certificate-derived token before any request can be built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_send_money);
        rid = (EditText) findViewById(R.id.rid);
        modee = (TextView) findViewById(R.id.modee);
        amtt = (TextView) findViewById(R.id.amtt);
        cash = (TextView) findViewById(R.id.cash);
        amt = (EditText) findViewById(R.id.amt);
        pin = (EditText) findViewById(R.id.pin);
        amt.addTextChangedListener(amountWatcher);
        try {
            // The limit text is both displayed and later sent as "transLimit"; if this call
            // throws, amounts stays null and the label keeps its layout text.
            amounts = Check_Mobile.amts();
            amtt.setText("Sender Limit - ₹" + amounts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session map's "eid" entry becomes the "uid" form field.
        uid = user.get("eid");
        mob = user.get("mob");

        try {
            // Reads this app's own signing certificates and uses the hashCode of the first
            // certificate's RSA modulus, as decimal text, for the "token" form field. A non-RSA
            // key causes a ClassCastException that is caught, which leaves tk null.
            PackageInfo info = getPackageManager().getPackageInfo("talleren.kingmaker", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new
                    ByteArrayInputStream(signatures[0].toByteArray()));
            RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
            int i = publicKey.getModulus().hashCode();
            tk = String.valueOf(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getToken() returns null until Firebase has issued a token; the remittance form then sends
        // an empty ftoken.
        ftk = FirebaseInstanceId.getInstance().getToken();

        try {
            PackageInfo info = getPackageManager().getPackageInfo("talleren.kingmaker", PackageManager.GET_SIGNATURES);

            // Each signature is hashed and Base64-encoded, but mt is reassigned on every pass, so
            // only the last signature's digest remains; Base64.DEFAULT also appends a line break.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Recomputes the displayed payout on every edit as the entered amount minus a 2% charge. For
     * example, 1000 gives a charge of 20 and shows 980.0.
     */
    private final TextWatcher amountWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // check Fields For Empty Values
            if (s.length() != 0) {
                try {
                    samt = amt.getText().toString();
                    // Parses the same text twice, once from s and once from the EditText. Input
                    // such as "." throws NumberFormatException, which is caught, and the label
                    // keeps its old value.
                    extraamt = ((Double.parseDouble(String.valueOf(s)))) * (2) / 100;
                    stod = Double.parseDouble(samt);
                    extraamt2 = stod - extraamt;
                    cash.setText("Transferable Amount: " + "₹" + extraamt2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(final CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of rid()'s request code 101 is handled; a cancelled pick leaves any
        // earlier receiver in place.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                // benAccNo holds the beneficiary account number, and send() treats a non-null benAccNo
                // as "receiver selected".
                benAccNo = data.getStringExtra(Bus_from_SelectionActivity_Money.ACCOUNT_NUMBER);
                nam = data.getStringExtra(Bus_from_SelectionActivity_Money.NAME);
                acno = data.getStringExtra("id");
                bnam = data.getStringExtra("bank");
                bifsc = data.getStringExtra("ifsc");
                mnum = data.getStringExtra("mnum");
                bi = data.getStringExtra("bi");
                rid.setText(nam + "-" + benAccNo);
            }
        }
    }

    /**
     * Offers IMPS or NEFT in a small dialog and writes the choice into modee, which send() reads
     * as the routing type; tapping outside keeps the previous mode.
     */
    public void mode(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(Send_Money.this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mt_mode, null, false);
        alert.setCancelable(true).setView(layout);

        TextView imps = layout.findViewById(R.id.textView1);
        TextView neft = layout.findViewById(R.id.textView2);

        final AlertDialog dialog = alert.create();
        imps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modee.setText("IMPS");
                dialog.dismiss();
            }
        });
        neft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modee.setText("NEFT");
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Opens the receiver picker; its answer arrives in onActivityResult under request code 101.
     */
    public void rid(View view) {
        Intent intent = new Intent(this, Bus_from_SelectionActivity_Money.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Checks amount, receiver, PIN and mode in that order and shows only the first failure as a
     * toast; the request starts only when all pass. The amount is not parsed here, so any
     * non-empty text is sent as typed.
     */
    public void send(View view) {
        try {
            amount = amt.getText().toString();
            mod = modee.getText().toString();

            spin = pin.getText().toString();
            if (amount.isEmpty()) {
                Toast.makeText(Send_Money.this, "amount required", Toast.LENGTH_SHORT).show();
            } else if (benAccNo == null) {
                Toast.makeText(Send_Money.this, "receiver required", Toast.LENGTH_SHORT).show();
            } else if (spin.equals(null) || spin.isEmpty()) {
                Toast.makeText(Send_Money.this, "Pin required", Toast.LENGTH_SHORT).show();
            } else if (mod.equals("Select Mode") || mod.isEmpty()) {
                Toast.makeText(Send_Money.this, "Mode Required", Toast.LENGTH_SHORT).show();
            } else {
                new SendRequest().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the remittance call off the UI thread; the pre and post hooks run on the UI thread
     * around it.
     */
    private class SendRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Send_Money.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            // A non-cancellable progress dialog blocks further taps on send until onPostExecute
            // dismisses it, so one screen cannot start a second request while one is running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh client is built for each request, allowing up to 60 seconds each for
            // connect, write and read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            try {
                // The receiver's mobile number mnum fills both "mobile_number" and
                // "remitterMobile"; bi, picked with the receiver, is sent as "bene_id".
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", tk)
                        .add("ftoken", ftk == null ? "" : ftk)
                        .add("bene_id", bi)
                        .add("mobile_number", mnum)
                        .add("remitterMobile", mnum)
                        .add("routingType", mod)
                        .add("benAccNo", benAccNo)
                        .add("benIFSC", bifsc)
                        .add("amount", amount)
                        .add("ben_Name", nam)
                        .add("bankname", bnam)
                        .add("pin", spin)
                        .add("transLimit", amounts);
                RequestBody formBody = formBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://api.example/recharge/App_json_MT/remittance"));
                builder.post(formBody);
                Request request = builder.build();
                // Blocks this worker thread until the server answers or a timeout throws; the raw
                // body text becomes the result passed to onPostExecute.
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                // Any exception here, such as a network failure, sends the user to MainActivity_Desh
                // and makes the task return null, which onPostExecute reports.
                Intent intent = new Intent(Send_Money.this, MainActivity_Desh.class);
                startActivity(intent);
                finish();
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread with the body text, or with null after a failed call.
         */
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The request failed, so the outcome is unknown: point the user to the history.
            if (result == null) {
                Toast.makeText(Send_Money.this, "Check Your Transaction History", Toast.LENGTH_LONG).show();
            }

            try {
                // An empty body does nothing further, and neither does a response without a
                // "result" array.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.optJSONArray("result");
                    if (jsonArray != null) {
                        // Only the first entry of "result" is read; an empty array throws
                        // JSONException and lands in the catch below.
                        JSONObject json = jsonArray.getJSONObject(0);
                        // optInt yields 0 when "status" is missing or not numeric, so such replies
                        // take the generic failure branch.
                        status = String.valueOf(json.optInt("status"));
                        msg= json.optString("message");
                        // Status 1 stores the receipt details and shows them. Status 2 keeps the
                        // user on this screen with the form intact so the PIN can be re-entered.
                        // Any other status sends the user to MainActivity_Desh.
                        if (status.equals("1")) {
                            gamount= json.optString("amount");
                            gcharges= json.optString("charges");
                            gtransId= json.optString("transId");
                            gbank_name= json.optString("bank_name");
                            gaccount_number= json.optString("account_number");
                            gaccount_name= json.optString("account_name");
                            sendmoney();
                        }else if(status.equals("2")){
                            Toast.makeText(Send_Money.this, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Send_Money.this, "something went wrong", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Send_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(Send_Money.this, "Check Your Transaction History", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Send_Money.this, Send_Money.class);
                startActivity(intent);
                finish();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the receipt from msg and the g* fields set just before this call in onPostExecute. The
     * local TextView named message hides the String field of the same name inside this method.
     */
    public void sendmoney() {
        AlertDialog.Builder alert = new AlertDialog.Builder(Send_Money.this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.badi, null);
        alert.setView(layout);
        final Button ok = layout.findViewById(R.id.btnok);
        final TextView message = layout.findViewById(R.id.textView1);
        final TextView amountView = layout.findViewById(R.id.textView2);
        final TextView chargesView = layout.findViewById(R.id.textView3);
        final TextView transid = layout.findViewById(R.id.textView4);
        final TextView bankView = layout.findViewById(R.id.textView5);
        final TextView accountNumberView = layout.findViewById(R.id.textView6);
        final TextView accountNameView = layout.findViewById(R.id.textView7);
        final AlertDialog dialog = alert.create();
        message.setText(msg);
        amountView.setText("Amount - Rs" + gamount);
        chargesView.setText("Charges - Rs" + gcharges);
        transid.setText("Trans ID - " + gtransId);
        bankView.setText("Bank - " + gbank_name);
        accountNumberView.setText("Ac No - " + gaccount_number);
        accountNameView.setText("Name - " + gaccount_name);

        // OK is the only way out of the receipt: it opens MainActivity_Desh and finishes this
        // screen.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Send_Money.this, MainActivity_Desh.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
        // Set after show(), yet it still makes back presses and outside taps leave the receipt
        // open.
        dialog.setCancelable(false);
    }

}
