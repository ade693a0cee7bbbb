package talleren.kingmaker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The login session, kept in the "MainData" preferences that logout clears.
 */
public class SessionManager {
    public static final String PREF_NAME = "MainData";
    SharedPreferences pref;
    private final String[] keys;

    public SessionManager(Context context) {
        this(context, "emp_name", "eid", "mob");
    }

    SessionManager(Context context, String... keys) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.keys = keys;
    }

    public void createLoginSession(String name, String uid, String mobile) {
        pref.edit().putString("emp_name", name).putString("eid", uid).putString("mob", mobile).commit();
    }

    /** The stored values under this session's keys; a key never stored maps to null. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        for (String key : keys) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }
}
