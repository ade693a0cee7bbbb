/*
 * Drives the mobile-check screen after a login. An empty number is refused, but the bank list
 * still loads. A verified sender opens Send_Money, and its limit, id and mobile stay readable from
 * static getters. An unverified sender must pass an OTP popup, after which the screen restarts
 * itself.
 */
package talleren.kingmaker.MT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import talleren.kingmaker.AppTest;
import talleren.kingmaker.R;

public class Check_MobileTest extends AppTest {

    /**
     * Package-private so that the other screen tests start from this same login and check.
     */
    Check_Mobile checkMobile(String number) {
        next(login("9876500001", "asha@123"));
        Check_Mobile activity = Robolectric.setupActivity(Check_Mobile.class);
        ((TextView) activity.findViewById(R.id.mobile)).setText(number);
        click(activity, R.id.ok);
        return activity;
    }

    /** Types the OTP into the latest popup and submits it. */
    static void enterOtp(String otp) {
        Dialog popup = dialog();
        ((TextView) popup.findViewById(R.id.amt)).setText(otp);
        click(popup.findViewById(R.id.btnSubmit));
        // The latest dialog must now differ from the popup that was filled in, so each call acts
        // on a fresh popup.
        assertNotSame(popup, dialog());
    }

    @Test
    public void listsTheBanksThatAreDown() {
        RecyclerView list = checkMobile("").findViewById(R.id.list_operator);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        // Binds position 1 into a new holder of view type 0 and reads its text, which is two
        // values joined by a dash.
        assertEquals("Canara Bank-CNRB0000003", ((TextView) row.itemView).getText().toString());
    }

    @Test
    public void emptyNumberIsRequired() {
        Check_Mobile activity = checkMobile("");
        assertEquals("number required", toast());
        assertNull(next(activity));
    }

    @Test
    public void verifiedSenderOpensSendMoneyWithItsLimit() {
        Check_Mobile activity = checkMobile("9123400001");
        assertEquals(Send_Money.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("25000", Check_Mobile.amts());
        assertEquals("S1", Check_Mobile.getrid());
        assertEquals("9123400001", Check_Mobile.mnum());
    }

    @Test
    public void unverifiedSenderIsVerifiedByOtp() throws Exception {
        Check_Mobile activity = checkMobile("9123400002");
        assertNull(next(activity));
        // A wrong OTP leaves a popup showing for another try; the right OTP is read from the
        // second sender in the backend's data.
        enterOtp("000000");
        assertEquals("Invalid OTP", toast());
        assertTrue(dialog().isShowing());
        enterOtp(backend.data.getJSONArray("senders").getJSONObject(1).getString("otp"));
        assertEquals("SUCCESS", toast());
        assertEquals(Check_Mobile.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
