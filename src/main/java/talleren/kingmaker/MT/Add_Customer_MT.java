/*
 * Registers a customer from a form of mobile, names and pincode, then runs an OTP check when the
 * server asks for one. onCreate fills the mobile field, reads the user id from the session and
 * derives a token from the signing certificate. send copies the fields and starts SendData, which
 * posts them; by the returned status and isverify flags it opens Send_Money, shows the OTP popup
 * or closes the screen. The popup starts SendOTP with the code entered and the record id kept from
 * SendData, and a failed check reopens the popup. Both tasks share pDialog and the form values
 * stored in fields.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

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

public class Add_Customer_MT extends AppCompatActivity {
    SessionManager sessionManager;
    EditText mobileInput,firstNameInput,pincodeInput,lastNameInput;
    /**
     * send copies the form values into these fields so the background tasks can read them off the
     * UI thread; recordId comes from SendData's reply and otp from the popup.
     */
    String message,mobile,firstName,pincode,lastName,status,uid,token,firebaseToken,isverify,recordId,otp,code,signatureHash;
    ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customer_mt);

        mobileInput=(EditText) findViewById(R.id.mob);
        firstNameInput=(EditText) findViewById(R.id.fnam);
        // The view ids do not match the field names: pincode reads R.id.lnam and the last name
        // reads R.id.sn.
        pincodeInput=(EditText) findViewById(R.id.lnam);
        lastNameInput=(EditText) findViewById(R.id.sn);

        mobileInput.setText(Check_Mobile.mnum());

        HashMap<String, String> user = new SessionManager(Add_Customer_MT.this).getUserDetails();

        // HashMap.get yields null when the session has no "eid" key.
        uid = user.get("eid");

        //token
        try {
            // token is the decimal hashCode of the RSA modulus from the first signing certificate,
            // so a hash of -52 gives "-52"; if any step throws, for example the cast when the key
            // is not RSA, token stays null.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "talleren.kingmaker", PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(signs[0].toByteArray());

            X509Certificate cert = (X509Certificate)cf
                    .generateCertificate(input);
            RSAPublicKey tmpPubKey = (RSAPublicKey)cert.getPublicKey();

            token = String.valueOf(tmpPubKey.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Firebase token
        firebaseToken = FirebaseInstanceId.getInstance().getToken();

        // Each signature is hashed with SHA and Base64-encoded, overwriting signatureHash, so only
        // the last signature's digest remains; lookup and digest errors are ignored and leave it
        // null.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("talleren.kingmaker",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                signatureHash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    public void send(View v){
        try {
            mobile = mobileInput.getText().toString();
            firstName = firstNameInput.getText().toString();
            pincode = pincodeInput.getText().toString();
            lastName = lastNameInput.getText().toString();

            // doInBackground reads the fields set above on a background thread, so they must be
            // assigned before execute.
            new SendData().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be cancelled, so submitting is the only way out; each submit closes it and
     * starts SendOTP, and SendOTP calls this method again on failure.
     */
    public void popsms()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final View dialogView = getLayoutInflater().inflate(R.layout.otp_popup_sms, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button submit =  (Button) dialogView.findViewById(R.id.btnSubmit);

        final EditText otpInput = (EditText) dialogView.findViewById(R.id.amt);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otp = otpInput.getText().toString();
                new SendOTP().execute();
                alertDialog.cancel();
            }
        });

        alertDialog.setCancelable(false);
    }
    private class SendData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task puts a new dialog into the shared pDialog field, and onPostExecute
            // dismisses whichever one the field holds.
            pDialog = new ProgressDialog(Add_Customer_MT.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            OkHttpClient client = new OkHttpClient();

            try {

                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("fname", firstName)
                        .add("pincode", pincode)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("uid", uid)
                        .add("lname", lastName);

                RequestBody requestBody = formBuilder.build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://payments-backend.example/recharge/App_json_MT/add_customer_validation"));
                builder.post(requestBody);
                Request request = builder.build();

                // execute() blocks this background thread until the response arrives; any
                // exception while building, sending or reading ends at the return null below.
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
            // A null result shows the toast and then falls through; TextUtils.isEmpty(null) is
            // true, so no parsing happens.
            if (result == null)
                Toast.makeText(Add_Customer_MT.this, "something went wrong", Toast.LENGTH_SHORT).show();
            try {

                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // The expected reply is {"result":[{"status":..,"rid":..,"isverify":..}]};
                    // only the first element is read, and an empty array throws a JSONException
                    // that is caught and printed.
                    JSONArray jArray = jsonObject.optJSONArray("result");

                    if (null != jArray) {
                        JSONObject jobj = jArray.getJSONObject(0);
                        // optString returns "" for a missing key, so the comparisons below never
                        // see null: status "1" with isverify "1" opens Send_Money, isverify "0"
                        // opens the OTP popup, and anything else closes the screen.
                        status = jobj.optString("status");
                        // recordId must be kept here because SendOTP sends it as rid.
                        recordId = jobj.optString("rid");
                        isverify = jobj.optString("isverify");

                        if (status.equals("1") && isverify.equals("1")) {
                            Intent send = new Intent(Add_Customer_MT.this, Send_Money.class);
                            startActivity(send);
                            finish();
                        } else if(isverify.equals("0")) {
                            popsms();
                        }else {
                            finish();
                        }
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    private class SendOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Customer_MT.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            OkHttpClient client = new OkHttpClient();

            try {

                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("uid", uid)
                        .add("varify_otc", otp)
                        .add("rid", recordId)
                        .add("mobile", mobile);

                RequestBody requestBody = formBuilder.build();

                Request.Builder builder = new Request.Builder();
                builder.url(ServerAddress.of("https://payments-backend.example/recharge/App_json_MT/verify_otc_sender"));
                builder.post(requestBody);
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
            // A failed request reopens the OTP popup so the code can be retried.
            if (result == null) {
                Toast.makeText(Add_Customer_MT.this, "something went wrong", Toast.LENGTH_SHORT).show();
                popsms();
            }
            try {

                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jArray = jsonObject.optJSONArray("result");

                    if (null != jArray) {
                        JSONObject jobj = jArray.getJSONObject(0);
                        // status is read as an int and turned back into text, so a missing or
                        // non-numeric value becomes "0" and counts as an invalid OTP.
                        status = String.valueOf(jobj.optInt("status"));

                        if (status.equals("1")) {
                            Intent send = new Intent(Add_Customer_MT.this, Send_Money.class);
                            startActivity(send);
                            finish();
                        } else {
                            Toast.makeText(Add_Customer_MT.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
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
