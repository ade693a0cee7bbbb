/*
 * Looks up a sender by mobile number and routes the user by the server's answer. onCreate derives
 * the token, reads uid and runs DownloadJSON, which lists only the banks whose is_down is "1".
 * ok() starts CheckSender: status 1 stores the sender code, limit and number in static fields and
 * opens Send_Money; status 2 asks for an OTP through popsms() and SendOTP; any other status opens
 * Add_Customer_MT. rid, mnum and amounts are static, so they outlive this activity and are exposed
 * through getrid(), mnum() and amts().
 */
package talleren.kingmaker.MT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import talleren.kingmaker.OperatorListAdapterBank;
import backend.ServerAddress;
import talleren.kingmaker.R;
import talleren.kingmaker.SessionManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_Mobile extends AppCompatActivity {

    OperatorListAdapterBank adapter;
    /**
     * Sender code from the last lookup that returned status 1 or 2. SendOTP posts the same value
     * through the code field.
     */
    public static String rid;
    EditText number;
    String amt;
    /**
     * Text of moblimit from a status-1 lookup. optInt turns a missing value into "0".
     */
    public static String amounts;
    String code;
    //widgets
    RecyclerView listView;


    //Keys of a bank in the JSON
    public static String IFSC = "ifsc";
    public static String BANK_NAME = "bank_name";
    /**
     * Rows whose is_down value is anything other than "1" are left out of the bank list.
     */
    public static String IS_DOWN = "is_down";


    public static String RESULT_OPERATORNAME = "countrycode";
    public static String RESULT_OPERATORID = "countryid";
    public static String RESULT_CIRCLCODE = "circlecode";
    public static String RESULT_CIRCLEID = "circleid";

    /**
     * Number typed when ok() ran. CheckSender reads it on its worker thread, so it is set before
     * execute().
     */
    String num;
    ProgressDialog mProgressDialog;

    //Variables For JSON
    String token;
    String uid;
    String firebaseToken;
    String dt;
    String sms;

    /**
     * Shared by CheckSender and SendOTP. Each replaces it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog pDialog;
    /**
     * Text of the last response's status, from optInt, so a missing status becomes "0".
     */
    String status;

    String mob;

    ArrayList<HashMap<String, String>> arraylist;

    /**
     * Last looked-up number, copied from num in every CheckSender branch.
     * Bus_from_SelectionActivity_Money_TH reads it through mnum().
     */
    public static String mnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_check_mobile);

        number = (EditText) findViewById(R.id.mobile);

        // Same derivation as the history screen: the last certificate's RSA modulus hashCode
        // becomes token, and any failure leaves it null.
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
        // May be null. Both lookup requests send an empty string in its place.
        firebaseToken = FirebaseInstanceId.getInstance().getToken();

        SessionManager sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");

        listView = (RecyclerView) findViewById(R.id.list_operator);


        // Must exist before DownloadJSON fills it, because onPostExecute adds to it directly.
        arraylist = new ArrayList<HashMap<String, String>>();
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(llm);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Execute DownloadJSON AsyncTask
        new DownloadJSON().execute();
    }

    /**
     * An empty field only shows a toast. Otherwise each tap starts a new CheckSender, even while
     * one is still running.
     */
    public void ok(View view){
        try {
            num = number.getText().toString();
            if (num.isEmpty()) {
                Toast.makeText(this, "number required", Toast.LENGTH_SHORT).show();
            } else {
                new CheckSender().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number stored by the last CheckSender result, or null before any lookup.
     */
    public static String mnum(){
        return mnum;
    }

    /**
     * Returns the sender code stored by a status-1 or status-2 lookup, or null before one.
     */
    public static String getrid(){
        return rid;
    }

    /**
     * Returns the limit text stored by a status-1 lookup. A status-2 lookup or any other status
     * leaves the previous value in place.
     */
    public static String amts(){
        return amounts;
    }


    /**
     * Opens the transfer history screen with startActivity and keeps this screen open beneath it.
     */
    public void th(View view) {
        startActivity(new Intent(Check_Mobile.this, Bus_from_SelectionActivity_Money_TH.class));
    }


    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Check_Mobile.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            OkHttpClient client = new OkHttpClient();

            try {

                // The request sends only the constant type "downlistbank", without uid or token.
                FormBody body = new FormBody.Builder()
                        .add("type", "downlistbank")
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("http://api.example/recharge/App_json_MT/bankDetail1"));
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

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
                if (!TextUtils.isEmpty(result)) {


                    try {

                        JSONObject obj = new JSONObject(result);

                        // Locate the array name in JSON
                        JSONArray jsonArray = obj.optJSONArray("bank");

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                // The row text joins bank name and IFSC with a hyphen and is
                                // stored under the IFSC key. For example, name "A" and ifsc "B"
                                // give "A-B".
                                String bankText= jsonObject.getString(BANK_NAME)+ "-" + jsonObject.getString(IFSC);

                                // Retrive JSON Objects
                                map.put(IFSC, bankText);
                                map.put(IS_DOWN, jsonObject.getString(IS_DOWN));

                                // Set the JSON Objects into the array
                                if(jsonObject.getString(IS_DOWN).equals("1")) {
                                    arraylist.add(map);
                                }
                            }

                            // Pass the results into OperatorListAdapterBank
                            adapter = new OperatorListAdapterBank(Check_Mobile.this, arraylist);

                            // Set the adapter to the RecyclerView
                            listView.setAdapter(adapter);
                            listView.addOnItemTouchListener(new OperatorListAdapterBank.RecyclerTouchListener(Check_Mobile.this, listView, new OperatorListAdapterBank.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {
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

    private class CheckSender extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Check_Mobile.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... sUrl) {
            OkHttpClient client = new OkHttpClient();
            try {
                // The request has mobile from num, the Firebase token or an empty string, the
                // signature-derived token and uid. A null token or uid reaches FormBody here.
                FormBody body = new FormBody.Builder()
                        .add("mobile", num)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("uid", uid)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://api.example/recharge/App_json_MT/get_beneficiary_list_data"));
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses only when the dialog is still showing, so a dialog already gone is not
            // touched again.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // After this toast, a null result also fails the isEmpty check below, so nothing else
            // happens.
            if (result == null)
                Toast.makeText(Check_Mobile.this, "something went wrong", Toast.LENGTH_SHORT).show();

            try {

                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.optJSONArray("result");
                    if (jsonArray != null) {
                        // Only the first element of the result array is read. An empty array
                        // throws JSONException, which is caught and only logged.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // With optInt, a missing or non-numeric status gives 0, so it becomes "0"
                        // and falls to the last branch, which opens Add_Customer_MT.
                        status = String.valueOf(jsonObject.optInt("status"));
                        if (status.equals("1")) {
                            amt = String.valueOf(jsonObject.optInt("moblimit"));

                            code = jsonObject.optString("code");
                            rid = code;
                            getrid();

                            // The statics are set before startActivity, so they hold this lookup's
                            // values when the next screen starts.
                            mnum = num;
                            amounts = amt;

                            mnum();
                            amts();

                            Intent intent = new Intent(Check_Mobile.this, Send_Money.class);
                            startActivity(intent);
                        }
                        else if (status.equals("2")) {
                            // code is kept in a field because SendOTP posts it later, after the
                            // user has typed the OTP.
                            code = jsonObject.optString("code");
                            rid = code;
                            getrid();
                            mnum = num;
                            popsms();

                        }
                        else{
                            // Every status other than "1" or "2" is treated as an unknown sender
                            // and leads to Add_Customer_MT.
                            mnum = num;
                            mnum();
                            Intent intent = new Intent(Check_Mobile.this, Add_Customer_MT.class);
                            startActivity(intent);
                        }



                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog with one input for the OTP. Submit stores the text in sms, starts SendOTP and
     * closes the dialog, so each retry calls popsms() again.
     */
    public void popsms() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Check_Mobile.this);
        final View popup = getLayoutInflater().inflate(R.layout.otp_popup_sms, null);
        alertDialog.setView(popup);
        final AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
        Button submit = (Button)popup.findViewById(R.id.btnSubmit);
        final EditText otpInput = (EditText) popup.findViewById(R.id.amt);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // sms must be set before execute(), because SendOTP reads it on its worker thread.
                sms = otpInput.getText().toString();

                new SendOTP().execute();
                alertDialog1.cancel();

            }
        });
        // Setting this after show() still takes effect, so the dialog can only be closed through
        // Submit.
        alertDialog1.setCancelable(false);
    }

    private class SendOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Check_Mobile.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... sUrl) {
            OkHttpClient client = new OkHttpClient();
            try {
                // The request uses code from the status-2 lookup as rid and the static mnum as
                // mobile. It adds the typed OTP under the field name varify_otc.
                FormBody body = new FormBody.Builder()
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("uid", uid)
                        .add("varify_otc", sms)
                        .add("rid", code)
                        .add("mobile", mnum)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://api.example/recharge/App_json_MT/verify_otc_sender"));
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // A failed request reopens the OTP dialog for another try. Parsing is then skipped,
            // because isEmpty(null) is true.
            if (result == null) {
                Toast.makeText(Check_Mobile.this, "something went wrong", Toast.LENGTH_SHORT).show();
                popsms();
            }

            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.optJSONArray("result");
                    if (jsonArray != null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        status = String.valueOf(jsonObject.optInt("status"));
                        // On success, a new Check_Mobile is started and this one finished, so the
                        // lookup runs again from a fresh screen.
                        if (status.equals("1")) {
                            Toast.makeText(Check_Mobile.this, "SUCCESS", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(Check_Mobile.this, Check_Mobile.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any status other than "1", including the 0 default, shows Invalid
                            // OTP and reopens the dialog.
                            Toast.makeText(Check_Mobile.this, "Invalid OTP", Toast.LENGTH_SHORT).show();

                            popsms();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
