/*
 * Shows the user's money transfer history in a searchable list and hands one chosen transfer back
 * as a result. onCreate reads the user id from SessionManager, derives a token from the app's
 * signing certificate, wires the search box to the adapter's filter and starts DownloadJSON.
 * DownloadJSON posts uid and token to the transaction history endpoint on a worker thread. Back on
 * the main thread it turns each entry of the response's data array into an OperatorModel_Money,
 * then attaches the adapter and a click listener. A click packs that row's fields into an Intent,
 * sets RESULT_OK and finishes.
 */
package talleren.kingmaker.MT;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import backend.ServerAddress;
import talleren.kingmaker.R;
import talleren.kingmaker.SessionManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bus_from_SelectionActivity_Money_TH extends AppCompatActivity {

    //widgets
    RecyclerView listView;
    EditText search;

    //Keys of a transfer in the JSON
    public static String BENE_ID = "BENE_ID";
    /**
     * AMOUNT and TRANSFER_STATUS also serve as extra names in the result Intent built on a row
     * click.
     */
    public static String AMOUNT = "amount";
    public static String TRANSFER_STATUS = "transfer_status";
    public static String ACCOUNT_NUMBER = "account_number";
    public static String REF_NO = "ref_no";
    public static String CREATED_AT = "created_at";
    public static String IMAGE = "image";
    public static String REMITTER_MOBILE = "remittermobile";


    //Variables For JSON
    String token;
    /**
     * Value of the session's "eid" entry, sent as the uid form field.
     */
    String uid;
    String firebaseToken;
    String signatureHash;
    String dt;
    SessionManager sessionManager;


    /**
     * Rows are only appended to this list, once per DownloadJSON run, and the same list is handed
     * to the adapter.
     */
    ArrayList<OperatorModel_Money> arraylist = new ArrayList<OperatorModel_Money>();
    ProgressDialog mProgressDialog;
    Bus_From_DataCodeListAdapter_Money_TH adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_bank_vpalist_th);

        listView = (RecyclerView) findViewById(R.id.list_operator);
        search = (EditText) findViewById(R.id.search);

        //Create object of Session Manager to get Session Value
        sessionManager = new SessionManager(this);

        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");

        // For each signing certificate, takes the RSA public key's modulus and keeps
        // String.valueOf of its BigInteger hashCode as token. With several signatures the last one
        // wins. Any failure, such as a ClassCastException from a non-RSA key, is logged and leaves
        // token null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("talleren.kingmaker",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
                token = String.valueOf(key.getModulus().hashCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        firebaseToken = FirebaseInstanceId.getInstance().getToken();


        // Keeps the Base64 text of the SHA digest of each signature, the last one winning.
        // Base64.DEFAULT ends the text with a newline.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("talleren.kingmaker", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        // Each keystroke re-filters the adapter with the whole current text, so clearing the box
        // passes an empty string to the filter.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter only exists once the list has been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(cs.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out no rows.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(llm);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Execute DownloadJSON AsyncTask
        new DownloadJSON().execute();

    }

    /**
     * Takes a View so it can serve as a click handler. It starts Receiver_Registration on top of
     * this screen without finishing it.
     */
    public void hmm(View view){
        startActivity(new Intent(Bus_from_SelectionActivity_Money_TH.this, Receiver_Registration.class));
    }


    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Bus_from_SelectionActivity_Money_TH.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Runs on the AsyncTask worker thread, so the blocking execute() call does not stall
            // the UI. Any network or parsing exception is logged and null is returned.
            OkHttpClient client = new OkHttpClient();

            try {
                FormBody body = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", token)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://api.example/recharge/App_json_MT/getTransactionHistory"));
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                // OkHttp returns non-2xx responses without throwing, so an error page comes back
                // as text here and only fails later, when it is parsed as JSON.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Close the progressdialog
                mProgressDialog.dismiss();
                // A null or empty result only closes the dialog and never creates the adapter, so
                // the search box then has nothing to filter.
                if (!TextUtils.isEmpty(result)) {

                    try {

                        JSONObject obj = new JSONObject(result);

                        // Locate the array name in JSON
                        JSONArray jsonArray = obj.optJSONArray("data");

                        // getString throws if any key is missing in a row. The loop then aborts
                        // into the catch below: earlier rows stay in arraylist, but no adapter is
                        // set.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String createdAt= jsonObject.getString(CREATED_AT);
                                String amount= jsonObject.getString(AMOUNT);
                                String status= jsonObject.getString(TRANSFER_STATUS);
                                String refNo= jsonObject.getString(REF_NO);
                                String accountNumber= jsonObject.getString(ACCOUNT_NUMBER);
                                String remitterMobile= jsonObject.getString(REMITTER_MOBILE);

                                OperatorModel_Money transfer = new OperatorModel_Money();
                                transfer.setCode(jsonObject.getString(BENE_ID));
                                // The generic model fields carry display text: name holds
                                // created_at, name2 and acno hold labelled amount and status, bnam
                                // holds ref_no and bifsc holds the account number. For example,
                                // amount "500" and status "SUCCESS" become "Amount:- Rs500" and
                                // "Status:- SUCCESS".
                                transfer.setName(createdAt);
                                transfer.setImage("abc");
                                transfer.setName2("Amount:- Rs"+amount);
                                transfer.setAcno("Status:- "+status);
                                transfer.setBnam(refNo);
                                transfer.setBifsc(accountNumber);
                                transfer.setSm("Sender Mobile = "+remitterMobile);


                                // Set the JSON Objects into the array

                                arraylist.add(transfer);

                            }

                            // Pass the results into Bus_From_DataCodeListAdapter_Money_TH
                            adapter = new Bus_From_DataCodeListAdapter_Money_TH(Bus_from_SelectionActivity_Money_TH.this, arraylist);

                            // Set the adapter to the RecyclerView
                            listView.setAdapter(adapter);
                            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Bus_from_SelectionActivity_Money_TH.this, listView, new DataCodeListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {

                                    Intent intent = new Intent();
                                    // The extras carry the labelled display strings, not raw
                                    // values. The amount arrives as "Amount:- Rs500", "bank" holds
                                    // the ref_no and "ifsc" holds the account number.
                                    intent.putExtra(AMOUNT, adapter.getItem(position).getName2());
                                    intent.putExtra(TRANSFER_STATUS, adapter.getItem(position).getAcno());
                                    intent.putExtra("id", adapter.getItem(position).getCode());
                                    intent.putExtra("ifsc", adapter.getItem(position).getBifsc());
                                    intent.putExtra("bank", adapter.getItem(position).getBnam());
                                    // Takes the number from Check_Mobile's static field, set by
                                    // its last sender lookup. It is null if no lookup has stored
                                    // one.
                                    intent.putExtra("mnum", Check_Mobile.mnum());
                                    // The result reaches a caller only if this activity was
                                    // started for a result. finish() then closes the history
                                    // screen.
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();

                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
