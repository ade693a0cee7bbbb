/*
 * Picks a beneficiary for a money transfer and hands it back to the caller as an activity result.
 * onCreate fills the screen with a RecyclerView and starts DownloadJSON, which posts the sender
 * mobile from Check_Mobile.mnum(), the session's "eid" and the Firebase token. The reply's "data"
 * array becomes OperatorModel_Money rows, shown through Bus_From_DataCodeListAdapter_Money_TH. A
 * tap puts that row's fields into a result intent with RESULT_OK and finishes the screen.
 */
package talleren.kingmaker.MT;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import talleren.kingmaker.ServiceHandler;
import talleren.kingmaker.SessionManager;

/**
 * The beneficiary picker of Send_Money: lists the beneficiaries of the sender checked in
 * Check_Mobile and returns the tapped one.
 */
public class Bus_from_SelectionActivity_Money extends AppCompatActivity {
    /**
     * These names serve both as the JSON keys read from the reply and as the result extras, so the
     * two stay in step.
     */
    public static String NAME = "name";
    public static String ACCOUNT_NUMBER = "account_number";

    RecyclerView listView;
    String uid, firebaseToken;
    Bus_From_DataCodeListAdapter_Money_TH adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new RecyclerView(this);
        setContentView(listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The uid sent is the "eid" that SessionManager.createLoginSession stored at login.
        uid = new SessionManager(this).getUserDetails().get("eid");
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        new DownloadJSON().execute();
    }

    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", Check_Mobile.mnum()));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("ftoken", firebaseToken));
            return new ServiceHandler().makeServiceCall("https://api.example/recharge/App_json_MT/get_beneficiary_list_data", ServiceHandler.POST, params);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or failed reply leaves the list without an adapter, so the screen stays
            // blank.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            ArrayList<OperatorModel_Money> rows = new ArrayList<OperatorModel_Money>();
            try {
                // optJSONArray gives null when "data" is missing, and the loop condition treats
                // that as an empty list instead of failing.
                JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                // Each entry needs id, name, account_number, bank and ifsc. A missing key throws
                // and ends the loop, but the rows already read are still shown.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OperatorModel_Money row = new OperatorModel_Money();
                    row.setCode(jsonObject.getString("id"));
                    row.setName2(jsonObject.getString(NAME));
                    row.setAcno(jsonObject.getString(ACCOUNT_NUMBER));
                    row.setBnam(jsonObject.getString("bank"));
                    row.setBifsc(jsonObject.getString("ifsc"));
                    rows.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter = new Bus_From_DataCodeListAdapter_Money_TH(Bus_from_SelectionActivity_Money.this, rows);
            listView.setAdapter(adapter);
            // The listener is added after the adapter, and positions are looked up through the
            // adapter, so a tap maps to the filtered row when a filter is active.
            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Bus_from_SelectionActivity_Money.this, listView, new DataCodeListAdapter.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    OperatorModel_Money row = adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra(NAME, row.getName2());
                    intent.putExtra(ACCOUNT_NUMBER, row.getAcno());
                    // The row's id is returned twice, under "id" and under "bi".
                    intent.putExtra("id", row.getCode());
                    intent.putExtra("bank", row.getBnam());
                    intent.putExtra("ifsc", row.getBifsc());
                    intent.putExtra("mnum", Check_Mobile.mnum());
                    intent.putExtra("bi", row.getCode());
                    // The caller reads this intent with RESULT_OK; leaving by Back sets no result
                    // and returns no data.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
    }
}
