package talleren.kingmaker;

import android.content.Context;

/**
 * The cash vendor matched by OTP, kept in "MainData": name, amount ("anount"), image, address and
 * mobile.
 */
public class SessionManager_Vendor_OTP extends SessionManager {
    public SessionManager_Vendor_OTP(Context context) {
        super(context, "name", "anount", "img", "address", "mobile");
    }
}
