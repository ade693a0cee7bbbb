package talleren.kingmaker;

import android.content.Context;

/**
 * The vendor session in "MainData": its "vendor" id is empty until the user registers as a vendor.
 */
public class SessionManager_Vendor extends SessionManager {
    public SessionManager_Vendor(Context context) {
        super(context, "vendor");
    }
}
