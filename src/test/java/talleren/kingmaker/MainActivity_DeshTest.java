/*
 * Checks the dashboard built from the backend's wallet answer. This covers the income tiles, the
 * profile text and the status colour for an active and an inactive user, and logout on a token
 * mismatch or a blocked user. It also covers a usable screen when the wallet request fails,
 * uncancellable maintenance and update dialogs, the location permission check, and the drawer with
 * its items. Last come each tile's target, the notice for closed services, and the vendor and cash
 * paths that follow the values in MainData.
 */
package talleren.kingmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import talleren.kingmaker.CCA.CCA_PKG.InitialActivity;
import talleren.kingmaker.MT.Check_Mobile;

public class MainActivity_DeshTest extends AppTest {

    /**
     * Logs in and starts the dashboard with the intent that the login screen launched.
     */
    private MainActivity_Desh dashboard(String mobile, String password) {
        return start(MainActivity_Desh.class, next(login(mobile, password)));
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * A logout must open the login screen with FLAG_ACTIVITY_CLEAR_TASK set, finish the dashboard
     * and leave the MainData preferences empty.
     */
    private static void assertLoggedOut(MainActivity_Desh activity) {
        Intent intent = next(activity);
        assertOpens(LoginActivity.class, intent);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("MainData", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void showsWalletAndProfileOfTheSessionUser() {
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        assertEquals("\u20B95000.00", text(activity, R.id.amt));
        assertEquals("Sponsor Income\n\u20B9150.00", text(activity, R.id.cb));
        assertEquals("Matching Income\n\u20B980.00", text(activity, R.id.sp));
        assertEquals("Direct Income\n\u20B940.00", text(activity, R.id.bs));
        assertEquals("Binary Income\n\u20B9120.00", text(activity, R.id.pb));
        assertEquals("Asha Verma", text(activity, R.id.nm));
        // KM101 comes from the wallet answer; nuid() returns it, and the history URLs checked
        // later end with it.
        assertEquals("User Name: KM101", text(activity, R.id.ac));
        assertEquals("Package Name: Gold", text(activity, R.id.ac123));
        assertEquals("Active", text(activity, R.id.st));
        assertEquals(Color.parseColor("#0E7C28"), ((TextView) activity.findViewById(R.id.st)).getCurrentTextColor());
        assertEquals("KM101", MainActivity_Desh.nuid());
        assertEquals("12 MG Road", MainActivity_Desh.saddress());
        assertEquals("9876500001", MainActivity_Desh.mobiles());

        // The second user is inactive, so the status text and its colour change.
        MainActivity_Desh other = dashboard("9876500002", "vikram@123");
        assertEquals("Inactive", text(other, R.id.st));
        assertEquals(Color.parseColor("#C40B3C"), ((TextView) other.findViewById(R.id.st)).getCurrentTextColor());
    }

    @Test
    public void foreignTokenOrBlockedUserLogsOut() throws Exception {
        // Each round changes one field of the first user after logging in. The backend answers
        // tkmatch 1 only when the stored ftoken equals the one sent, so another-device gives 0.
        // Logging in stores the sent ftoken again, so the second round tests only user_status 0.
        for (String[] change : new String[][]{{"ftoken", "another-device"}, {"user_status", "0"}}) {
            login("9876500001", "asha@123");
            backend.data.getJSONArray("users").getJSONObject(0).put(change[0], change[1]);
            assertLoggedOut(Robolectric.setupActivity(MainActivity_Desh.class));
        }
    }

    @Test
    public void failedWalletRequestLeavesTheDashboardUsable() {
        next(login("9876500001", "asha@123"));
        // The backend is stopped after the login, so the dashboard's wallet request fails; the
        // status stays empty and the screen stays open.
        backend.stop();
        MainActivity_Desh activity = Robolectric.setupActivity(MainActivity_Desh.class);
        assertEquals("", text(activity, R.id.st));
        assertFalse(activity.isFinishing());
        click(activity, R.id.send);
        assertOpens(Check_Mobile.class, next(activity));
    }

    @Test
    public void maintenanceAndUpdateDialogsCannotBeCancelled() throws Exception {
        // With maintain set to 369 and a reason given, the dashboard shows that reason in a dialog
        // that cannot be cancelled, and its button finishes the screen.
        backend.data.put("maintain", "369").put("mreason", "Back at 6 pm");
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        AlertDialog dialog = (AlertDialog) dialog();
        assertEquals("Back at 6 pm", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());

        // A second dashboard is started to call updateapp() directly; the button of its dialog
        // opens the store page for the app's package and finishes the screen.
        activity = Robolectric.setupActivity(MainActivity_Desh.class);
        activity.updateapp();
        dialog = (AlertDialog) dialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("https://play.google.com/store/apps/details?id=talleren.kingmaker&hl=en", next(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreMissingUntilGranted() {
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        // Granting coarse and fine location is enough to make hasPermissions return true for
        // PERMISSIONS.
        assertFalse(MainActivity_Desh.hasPermissions(activity, activity.PERMISSIONS));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(MainActivity_Desh.hasPermissions(activity, activity.PERMISSIONS));
    }

    @Test
    public void drawerOpensAndItsItemsOpenTheirScreens() {
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        ImageView pank = activity.findViewById(R.id.pank);
        Drawable normal = pank.getDrawable().getCurrent();
        // Pressing the image must change its current drawable, so the image reacts to the pressed
        // state.
        pank.setPressed(true);
        assertNotSame(normal, pank.getDrawable().getCurrent());
        pank.performClick();
        // One second of main-looper time lets the drawer open, and the window is drawn once into a
        // 480x800 bitmap before the drawer is checked as visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.LEFT));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each menu item is fired through the menu and paired by index with the screen it must
        // open; wallet is the id of both a menu item and a tile.
        int[] items = {R.id.wallet, R.id.nav_transaction_history, R.id.nav_profile, R.id.up, R.id.cash};
        Class<?>[] screens = {MyWallet_Activity.class, Trans_History.class, Activity_MyProfile.class, Activity_MyProfileUpdate.class, Activity_Need_Cash.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertOpens(screens[i], next(activity));
        }
        // Terms and conditions opens an ACTION_VIEW intent rather than a screen of the app.
        nav.getMenu().performIdentifierAction(R.id.nav_terms_n_condition, 0);
        Intent terms = next(activity);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://sales-portal.example/main/app_json/terms_and_condition", terms.getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertLoggedOut(activity);
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        int[] tiles = {R.id.wallet, R.id.pay, R.id.send, R.id.dth, R.id.datac, R.id.ft};
        // The arrays pair by index: dth also opens MyWallet_Activity, datac opens Activity_PIN,
        // and ft opens the InitialActivity of the CCA package.
        Class<?>[] screens = {MyWallet_Activity.class, MainActivity.class, Check_Mobile.class, MyWallet_Activity.class, Activity_PIN.class, InitialActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(activity, tiles[i]);
            assertOpens(screens[i], next(activity));
        }
        int[] history = {R.id.cb, R.id.sp, R.id.bs, R.id.pb};
        // The four income tiles open Web_View_MAIN with a send_<page>_history URL, ending in
        // KM101, passed as the URL extra.
        String[] pages = {"cashback", "sponsor", "matching", "pinBonus"};
        for (int i = 0; i < history.length; i++) {
            click(activity, history[i]);
            Intent intent = next(activity);
            assertOpens(Web_View_MAIN.class, intent);
            assertEquals("https://sales-portal.example/recharge/App_json_MT/send_" + pages[i] + "_history/KM101", intent.getStringExtra("URL"));
        }
        // travel and landline only show a coming soon toast.
        for (int id : new int[]{R.id.travel, R.id.landline}) {
            click(activity, id);
            assertEquals("coming soon", toast());
        }
        click(activity, R.id.cu);
        assertEquals("http://sales-portal.example", next(activity).getDataString());
    }

    @Test
    public void closedServicesShowANoticeWhoseOkReloads() {
        // A fresh dashboard of the inactive second user is opened for each tile, since the
        // previous one finishes. Pay and Send then open nothing and show a notice whose OK button
        // restarts the dashboard.
        for (int tile : new int[]{R.id.pay, R.id.send}) {
            MainActivity_Desh activity = dashboard("9876500002", "vikram@123");
            click(activity, tile);
            assertEquals(null, next(activity));
            AlertDialog dialog = (AlertDialog) dialog();
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.btnok).performClick();
            assertOpens(MainActivity_Desh.class, next(activity));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void vendorAndCashFollowTheStoredSessions() {
        MainActivity_Desh activity = dashboard("9876500001", "asha@123");
        // With no vendor values stored, vend() leads to Registration_Vendor and needcash() leads
        // to Activity_Need_Cash.
        activity.vend();
        assertOpens(Registration_Vendor.class, next(activity));
        activity.needcash();
        assertOpens(Activity_Need_Cash.class, next(activity));

        // commit() writes synchronously, so the values are in place before vend() runs again. With
        // them, vend() opens the vendor wallet and needcash() opens the OTP details screen, which
        // shows the stored values.
        activity.getSharedPreferences("MainData", Context.MODE_PRIVATE).edit().putString("vendor", "V7")
                .putString("name", "Kiran Stores").putString("anount", "2000").putString("address", "5 Park Street")
                .putString("mobile", "9000011111").commit();
        activity.vend();
        assertOpens(MyWallet_Activity_Vendor.class, next(activity));
        activity.needcash();
        Vendor_Details_OTP details = start(Vendor_Details_OTP.class, next(activity));
        assertEquals("Kiran Stores", text(details, R.id.name));
        assertEquals("Address: 5 Park Street", text(details, R.id.address));
        assertEquals("Mobile: 9000011111", text(details, R.id.mobile));
        assertEquals("Amount: \u20B92000", text(details, R.id.amt));
    }
}
