/*
 * Signs the user in. The login() click handler refuses an empty mobile or password with a toast;
 * otherwise it starts Login, which shows a progress dialog the user cannot cancel and posts the
 * mobile, the password and the Firebase token fetched in onCreate. On the main thread the reply is
 * parsed: when the first "result" entry has status 1, the name, uid and mobile are stored through
 * SessionManager and MainActivity_Desh opens. Any other reply shows the server's message or a
 * generic failure toast.
 */
package talleren.kingmaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Posts the mobile and password with this device's token; on success the session is
 * stored and the dashboard opens.
 */
public class LoginActivity extends AppCompatActivity {
    EditText mobile, password;
    /**
     * login() copies these from the fields before the task starts, so doInBackground reads them
     * without touching views off the main thread.
     */
    String smobile, spassword, ftk;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);
        // When this is null, ServiceHandler leaves the ftoken field out of the form.
        ftk = FirebaseInstanceId.getInstance().getToken();
    }

    public void login(View view) {
        // Only the mobile is trimmed; the password is sent exactly as typed, spaces included.
        smobile = mobile.getText().toString().trim();
        spassword = password.getText().toString();
        if (smobile.isEmpty() || spassword.isEmpty()) {
            Toast.makeText(this, "mobile and password required", Toast.LENGTH_SHORT).show();
        } else {
            new Login().execute();
        }
    }

    private class Login extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", smobile));
            params.add(new BasicNameValuePair("password", spassword));
            params.add(new BasicNameValuePair("ftoken", ftk));
            return new ServiceHandler().makeServiceCall("https://sales-portal.example/recharge/App_json/login", ServiceHandler.POST, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes whatever the reply holds.
            if (pDialog.isShowing())
                pDialog.dismiss();
            String message = "Login failed, try again";
            try {
                if (!TextUtils.isEmpty(result)) {
                    // The expected shape is {"result":[{"status":1,"name":…,"uid":…,"mobile":…}]}.
                    // A missing or empty "result" array throws JSONException, which falls through
                    // to the generic message.
                    JSONObject c = new JSONObject(result).getJSONArray("result").getJSONObject(0);
                    // optInt gives 0 for a missing status, so only an explicit 1 counts as
                    // success.
                    if (c.optInt("status") == 1) {
                        new SessionManager(LoginActivity.this).createLoginSession(c.optString("name"),
                                c.optString("uid"), c.optString("mobile"));
                        startActivity(new Intent(LoginActivity.this, MainActivity_Desh.class));
                        // finish() takes the login screen off the back stack, so Back from the
                        // dashboard does not return here.
                        finish();
                        return;
                    }
                    // The generic text is kept when the reply has no "message".
                    message = c.optString("message", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
