/*
 * Registers a new sender from the add-customer screen, which is reached by checking an unknown
 * mobile, and verifies it with an OTP; a missing first name closes the screen instead.
 */
package talleren.kingmaker.MT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import talleren.kingmaker.AppTest;
import talleren.kingmaker.R;

public class Add_Customer_MTTest extends AppTest {

    /**
     * Checks the mobile first so that the Check_Mobile screen hands this screen the number, then
     * fills fnam, sn and lnam and submits.
     */
    private Add_Customer_MT addCustomer(String mobile, String firstName) {
        Check_Mobile check = new Check_MobileTest().checkMobile(mobile);
        Add_Customer_MT activity = start(Add_Customer_MT.class, next(check));
        assertEquals(mobile, text(activity, R.id.mob));
        ((TextView) activity.findViewById(R.id.fnam)).setText(firstName);
        ((TextView) activity.findViewById(R.id.sn)).setText("Pillai");
        ((TextView) activity.findViewById(R.id.lnam)).setText("560010");
        click(activity, R.id.send);
        return activity;
    }

    @Test
    public void newSenderIsRegisteredAndVerifiedByOtp() throws Exception {
        Add_Customer_MT activity = addCustomer("9000000009", "Latha");
        assertNull(next(activity));
        // 000000 can never match, since the backend draws its OTPs from 100000 to 999999.
        Check_MobileTest.enterOtp("000000");
        assertEquals("Invalid OTP", toast());
        // Index 2 is the sender this test appended; the backend joins the first name and the
        // surname with a space.
        JSONObject sender = backend.data.getJSONArray("senders").getJSONObject(2);
        assertEquals("Latha Pillai", sender.getString("name"));
        Check_MobileTest.enterOtp(sender.getString("otp"));
        assertEquals(Send_Money.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(sender.getBoolean("verified"));
    }

    @Test
    public void missingNameEndsTheScreen() {
        Add_Customer_MT activity = addCustomer("9000000009", "");
        assertNull(next(activity));
        assertTrue(activity.isFinishing());
    }
}
