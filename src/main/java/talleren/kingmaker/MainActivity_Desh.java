/*
 * Home dashboard shown after login. onCreate binds the income and status views, reads the employee
 * name and id from SessionManager, records the app version and the messaging token, then starts
 * Amt, which posts uid and token to the wallet-balance endpoint off the UI thread. Amt's
 * onPostExecute fills the views from the parsed reply, copies profile fields into public static
 * fields that the static getters return, and may log the user out or show a downtime dialog. The
 * drawer items and the public methods taking a View open other screens; mobile and elect are gated
 * by flags that only a finished Amt has set.
 */
package talleren.kingmaker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import talleren.kingmaker.CCA.CCA_PKG.InitialActivity;
import talleren.kingmaker.MT.Check_Mobile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_Desh extends Activity implements NavigationView.OnNavigationItemSelectedListener {
    private static MyViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    Timer swipeTimer;
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    int PERMISSION_ALL = 1;
    /**
     * Coarse and fine location, in the varargs form that hasPermissions accepts.
     */
    String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    static DrawerLayout drawer;
    TextView nm, stt, ac, bs, cb, sp, pb, ac123, txtpay, name;
    RelativeLayout pay, send, travel, hotel, wallet, wlt, becomevendor, needcash, cab, askg, offersg, jr1, jr2, ask, offers, movie, train, sh;
    TextView amt;
    String money_msg, money, maintain, uid, nam, ssp, scb, sbs, spb, st, sac123, userStatus, recharge_msg, uuid, amount, sid;
    String vendorid, ftk, loginout, tk, tkmatch, mreason;
    static SessionManager_Vendor sessionManager;
    ProgressDialog pDialog;
    double serverVersion, appVersion;
    String response1;
    /**
     * Assigned only in Amt.onPostExecute, so each stays null until the first balance fetch
     * completes; being static, the values outlive this activity and are returned by the getters
     * below.
     */
    public static String nuid;
    public static String snamee;
    public static String semails;
    public static String saddress;
    public static String szip_code;
    public static String scity_name;
    public static String sstate_name;
    public static String scountry_name;
    public static String smobile;
    String namee, address, zip_code, country_name, state_name, city_name, mobile, emails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desh);
        cb = (TextView) findViewById(R.id.cb);
        sp = (TextView) findViewById(R.id.sp);
        bs = (TextView) findViewById(R.id.bs);
        pb = (TextView) findViewById(R.id.pb);
        nm = (TextView) findViewById(R.id.nm);
        stt = (TextView) findViewById(R.id.st);
        ac123 = (TextView) findViewById(R.id.ac123);
        ac = (TextView) findViewById(R.id.ac);
        txtpay = (TextView) findViewById(R.id.txtpay);
        SessionManager session = new SessionManager(this);
        // emp_name is shown in nm; eid becomes uid, the uid parameter of the balance request.
        HashMap<String, String> user = session.getUserDetails();
        nam = user.get("emp_name");
        uid = user.get("eid");
        nm.setText(nam);
        try {
            // The token is fetched inside the same try as the package lookup, so a
            // NameNotFoundException skips it and leaves ftk null for Amt's ftoken parameter;
            // versionName is parsed as a double, e.g. "1.5" gives 1.5.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            appVersion = Double.parseDouble(version);
            ftk = FirebaseInstanceId.getInstance().getToken();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pay = (RelativeLayout) findViewById(R.id.pay);
        send = (RelativeLayout) findViewById(R.id.send);
        travel = (RelativeLayout) findViewById(R.id.travel);
        wallet = (RelativeLayout) findViewById(R.id.wallet);
        amt = (TextView) findViewById(R.id.amt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        // The drawer is opened from this image's click listener; Gravity.LEFT selects the drawer
        // on the left edge.
        ImageView menuButton = (ImageView) findViewById(R.id.pank);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Started last so every view that onPostExecute writes is already bound; a new Amt is
        // created per onCreate because an AsyncTask instance can run only once.
        Amt t = new Amt();
        t.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Compares the item id with each known id in turn; an unmatched id does nothing, and true is
     * returned for every item so it is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_logout) {
            drawer.closeDrawer(Gravity.LEFT);
            // Logout clears the whole MainData preference file, then starts LoginActivity with
            // NEW_TASK and CLEAR_TASK so the back stack is emptied and Back cannot return here.
            SharedPreferences pr = getSharedPreferences("MainData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pr.edit();
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        if (id == R.id.wallet) {
            drawer.closeDrawer(Gravity.LEFT);
            Intent i = new Intent(this, MyWallet_Activity.class);
            startActivity(i);
        }
        if (id == R.id.nav_transaction_history) {
            drawer.closeDrawer(Gravity.LEFT);
            Intent move = new Intent(this, Trans_History.class);
            startActivity(move);
        }
        if (id == R.id.nav_profile) {
            drawer.closeDrawer(Gravity.LEFT);
            Intent move = new Intent(this, Activity_MyProfile.class);
            startActivity(move);
        }
        if (id == R.id.up) {
            drawer.closeDrawer(Gravity.LEFT);
            Intent move = new Intent(this, Activity_MyProfileUpdate.class);
            startActivity(move);
        }
        if (id == R.id.nav_terms_n_condition) {
            drawer.closeDrawer(Gravity.LEFT);
            String url = "https://sales-portal.example/main/app_json/terms_and_condition";
            // Opened through ACTION_VIEW, so the terms page is handled by whatever app takes web
            // links rather than inside this app.
            Intent mov = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(mov);
        }

        if (id == R.id.cash) {
            drawer.closeDrawer(Gravity.LEFT);
            Intent move = new Intent(this, Activity_Need_Cash.class);
            startActivity(move);
        }
        return true;
    }

    /**
     * Chooses a screen from the vendor session: an empty or missing "vendor" value opens vendor
     * registration, any other value opens the vendor wallet; the drawer is closed on both paths
     * and any exception is only printed.
     */
    public void vend() {
        try {
            sessionManager = new SessionManager_Vendor(MainActivity_Desh.this);
            HashMap<String, String> user = sessionManager.getUserDetails();
            vendorid = user.get("vendor");
            if (TextUtils.isEmpty(vendorid)) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(this, Registration_Vendor.class);
                startActivity(i);
            } else {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(this, MyWallet_Activity_Vendor.class);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns the matching static field as last set by Amt, or null before any fetch
     * has completed.
     */
    public static String nuid() {
        return nuid;
    }

    public static String snamee() {
        return snamee;
    }

    public static String emails() {
        return semails;
    }

    public static String saddress() {
        return saddress;
    }

    public static String szip_code() {
        return szip_code;
    }

    public static String scity_name() {
        return scity_name;
    }

    public static String sstate_name() {
        return sstate_name;
    }

    public static String scountry_name() {
        return scountry_name;
    }

    public static String mobiles() {
        return smobile;
    }


    public void wlt(View view) {
        Intent i = new Intent(this, MyWallet_Activity.class);
        startActivity(i);
    }

    /**
     * Non-cancelable dialog whose only button opens the app's store page and finishes this
     * activity, so the user cannot stay on the dashboard after seeing it.
     */
    public void updateapp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("new update available")
                .setCancelable(false)
                .setPositiveButton("update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=talleren.kingmaker&hl=en"));
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.setTitle("Update Required");
        alert11.show();
        alert11.setCancelable(false);

    }

    /**
     * Shows the server's mreason text; its one button only finishes the activity, and Back cannot
     * dismiss it because the dialog is non-cancelable.
     */
    public void maintain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mreason)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.setTitle("Application Down Time");
        alert11.show();
        alert11.setCancelable(false);

    }

    /**
     * Returns false as soon as one permission is not granted; below Android M, or with a null
     * context or array, no check is made and the result is true, e.g. on API 22 every call returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty or missing "name" in the OTP vendor session opens Activity_Need_Cash; otherwise the
     * stored name, address, mobile, amount and image are passed as extras to Vendor_Details_OTP.
     */
    public void needcash() {
        try {
            SessionManager_Vendor_OTP sessionotp = new SessionManager_Vendor_OTP(MainActivity_Desh.this);
            HashMap<String, String> user = sessionotp.getUserDetails();
            String name = user.get("name");
            // The key is spelled "anount" here, so it must match the key under which
            // SessionManager_Vendor_OTP stores the amount.
            String amt = user.get("anount");
            String image = user.get("img");
            String address = user.get("address");
            String mobile = user.get("mobile");
            if (TextUtils.isEmpty(name)) {
                Intent i = new Intent(this, Activity_Need_Cash.class);
                startActivity(i);
            } else {
                Intent move = new Intent(this, Vendor_Details_OTP.class);
                Bundle extras = new Bundle();
                extras.putString("name", name);
                extras.putString("address", address);
                extras.putString("mobile", mobile);
                extras.putString("amt", amt);
                extras.putString("img", image);
                move.putExtras(extras);
                startActivity(move);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mobile(View view) {
        // recharge_msg comes from Amt, so before the fetch completes it is null, the comparison
        // fails and MainActivity opens directly; only an exact "0" shows the dialog.
        if ("0".equals(recharge_msg)) {
            recharge_msg();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
    }

    public void dth(View view) {
        Intent i = new Intent(this, MyWallet_Activity.class);
        startActivity(i);
    }

    public void elect(View view) {
        // Same gate as mobile, driven by money_msg: an exact "0" shows the money dialog, anything
        // else, including null before Amt finishes, opens Check_Mobile.
        if ("0".equals(money_msg)) {
            money_msg();
        } else {
            Intent i = new Intent(this, Check_Mobile.class);
            startActivity(i);
        }
    }

    public void bus(View view) {
        Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
    }

    public void datac(View view) {
        Intent i = new Intent(this, Activity_PIN.class);
        startActivity(i);
    }

    public void landline(View view) {
        Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
    }

    public void ft(View view) {
        Intent move = new Intent(this, InitialActivity.class);
        startActivity(move);
    }

    public void cu(View view) {
        try {
            Intent browsers = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://sales-portal.example"));
            startActivity(browsers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cb(View view) {
        Intent i = new Intent(this, Web_View_MAIN.class);
        // The history pages append uuid from the server reply, not the session uid, so they depend
        // on Amt having completed.
        i.putExtra("URL", "https://sales-portal.example/recharge/App_json_MT/send_cashback_history/" + uuid);
        startActivity(i);
    }

    public void si(View view) {
        Intent i = new Intent(this, Web_View_MAIN.class);
        i.putExtra("URL", "https://sales-portal.example/recharge/App_json_MT/send_sponsor_history/" + uuid);
        startActivity(i);
    }

    public void mi(View view) {
        Intent i = new Intent(this, Web_View_MAIN.class);
        i.putExtra("URL", "https://sales-portal.example/recharge/App_json_MT/send_matching_history/" + uuid);
        startActivity(i);
    }

    public void pb(View view) {
        Intent i = new Intent(this, Web_View_MAIN.class);
        i.putExtra("URL", "https://sales-portal.example/recharge/App_json_MT/send_pinBonus_history/" + uuid);
        startActivity(i);
    }

    /**
     * Fetches wallet balance, incomes, status flags and profile for uid; the blocking network call
     * runs in doInBackground and all view updates in onPostExecute on the UI thread.
     */
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity_Desh.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("ftoken", ftk));
            ServiceHandler sh = new ServiceHandler();
            // POSTs uid and ftoken; the reply is expected as an object whose "result" array holds
            // the data in its first element.
            response1 = sh.makeServiceCall("https://sales-portal.example/recharge/App_json/wallet_balance", ServiceHandler.POST, params);
            try {
                // optString returns "" for a missing key; a null response or an absent "result"
                // array ends in the caught exception, and any field not yet assigned keeps its
                // previous value.
                JSONObject jsonObj = new JSONObject(response1);
                JSONArray result = jsonObj.optJSONArray("result");
                // An empty "result" array makes getJSONObject(0) throw JSONException, so no field
                // is updated.
                JSONObject c = result.getJSONObject(0);
                money = c.optString("amt");
                serverVersion = Double.parseDouble(c.optString("appversion"));
                loginout = c.optString("ftoken");
                maintain = c.optString("maintain");
                mreason = c.optString("mreason");
                tkmatch = c.optString("tkmatch");
                scb = c.optString("sponsorIncome");
                ssp = c.optString("matchIncome");
                sbs = c.optString("ammtDirect");
                spb = c.optString("pinBonus");
                st = c.optString("status");
                uuid = c.optString("uuid");
                sac123 = c.optString("pk");
                userStatus = c.optString("user_status");
                recharge_msg = c.optString("recharge_msg");
                money_msg = c.optString("money_msg");
                namee = c.optString("name");
                address = c.optString("address");
                zip_code = c.optString("zip_code");
                city_name = c.optString("city_name");
                state_name = c.optString("state_name");
                country_name = c.optString("country_name");
                mobile = c.optString("mobile");
                emails = c.optString("email");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            amt.setText("\u20B9" + money);
            cb.setText("Sponsor Income" + "\n" + "\u20B9" + scb);
            sp.setText("Matching Income" + "\n" + "\u20B9" + ssp);
            bs.setText("Direct Income" + "\n" + "\u20B9" + sbs);
            pb.setText("Binary Income" + "\n" + "\u20B9" + spb);
            ac.setText("User Name: " + uuid);
            ac123.setText("Package Name: " + sac123);
            // Published to the statics only here, after a fetch, so the getters never see values
            // from a fetch still in progress.
            nuid = uuid;
            snamee = namee;
            saddress = address;
            szip_code = zip_code;
            scity_name = city_name;
            sstate_name = state_name;
            scountry_name = country_name;
            smobile = mobile;
            semails = emails;

            stt.setText(st);
            // Only the exact text "Active" is shown green; any other value, including an empty
            // one, is shown red.
            if ("Active".equals(st)) {
                stt.setTextColor(Color.parseColor("#0E7C28"));
            } else {
                stt.setTextColor(Color.parseColor("#C40B3C"));
            }
            // The server reports that this device's token no longer matches: log out
            if ("0".equals(tkmatch)) {
                SharedPreferences pr = getSharedPreferences("MainData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pr.edit();
                editor.clear();
                editor.commit();
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
            // Only this exact maintain value shows the downtime dialog; the check runs even when a
            // logout above has already been started.
            if ("369".equals(maintain)) {
                maintain();
            }
            // An inactive user is logged out the same way as a token mismatch; if both flags are
            // "0", both blocks run and LoginActivity is started twice.
            if ("0".equals(userStatus)) {
                SharedPreferences pr = getSharedPreferences("MainData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pr.edit();
                editor.clear();
                editor.commit();
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Non-cancelable dialog from its own layout; its OK button restarts this activity with
     * NEW_TASK and CLEAR_TASK, so onCreate runs again and Amt fetches fresh flags.
     */
    public void recharge_msg() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity_Desh.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_msg, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent my_intent = new Intent(MainActivity_Desh.this, MainActivity_Desh.class);
                my_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(my_intent);
                finish();
            }
        });
        alertDialog.setCancelable(false);
    }

    /**
     * Same pattern as recharge_msg with the money layout; reached from elect when money_msg is
     * "0".
     */
    public void money_msg() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity_Desh.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_money_msg, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent my_intent = new Intent(MainActivity_Desh.this, MainActivity_Desh.class);
                my_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(my_intent);
                finish();
            }
        });
        alertDialog.setCancelable(false);
    }

}
