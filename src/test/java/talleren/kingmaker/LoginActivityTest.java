/*
 * Logs in through the login screen and checks both outcomes. A refused password leaves no session
 * and opens nothing. A good password stores the user's details and hands over to the dashboard,
 * which then shows the wallet.
 */
package talleren.kingmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;

import java.util.HashMap;

public class LoginActivityTest extends AppTest {

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("9876500001", "wrong");
        assertEquals("Invalid mobile or password", toast());
        assertNull(next(activity));
        // eid stays null because the backend's refusal carries only a status and a message, with
        // no uid to store.
        assertNull(new SessionManager(activity).getUserDetails().get("eid"));
    }

    /** Also the README's start: logs in as the data file's first user and shows the dashboard. */
    @Test
    public void loginStoresSessionAndOpensDashboard() {
        LoginActivity activity = login("9876500001", "asha@123");
        HashMap<String, String> user = new SessionManager(activity).getUserDetails();
        Intent intent = next(activity);
        assertEquals(MainActivity_Desh.class.getName(), intent.getComponent().getClassName());
        MainActivity_Desh dashboard = start(MainActivity_Desh.class, intent);
        System.out.println("Dashboard of " + text(dashboard, R.id.nm) + ": balance " + text(dashboard, R.id.amt));
        assertEquals("Asha Verma", user.get("emp_name"));
        assertEquals("101", user.get("eid"));
        assertEquals("9876500001", user.get("mob"));
        // The balance is the first user's wallet amount, formatted by the backend with two
        // decimals and shown with a rupee sign.
        assertEquals("\u20B95000.00", text(dashboard, R.id.amt));
    }
}
