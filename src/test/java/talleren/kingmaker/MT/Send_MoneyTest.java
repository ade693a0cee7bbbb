/*
 * Runs the Send_Money screen for the verified sender 9123400001. It covers a full transfer through
 * the beneficiary picker, with its receipt, the new dashboard balance and the history row. It also
 * covers the order in which Send refuses missing input, and a transfer with ftk cleared. Last, it
 * checks the toast and the return to the dashboard when the backend is down.
 */
package talleren.kingmaker.MT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import talleren.kingmaker.AppTest;
import talleren.kingmaker.MainActivity_Desh;
import talleren.kingmaker.R;

public class Send_MoneyTest extends AppTest {

    private Send_Money sendMoney() {
        Check_Mobile check = new Check_MobileTest().checkMobile("9123400001");
        return start(Send_Money.class, next(check));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the mode dialog, then clicks the option view with the given id; in these tests
     * textView1 gives IMPS and textView2 gives NEFT.
     */
    private static void pickMode(Send_Money activity, int option) {
        click(activity, R.id.modee);
        click(dialog().findViewById(option));
    }

    /** Returns the sender's first beneficiary to the screen, as the picker does. */
    private static void pickMeenaIyer(Send_Money activity) {
        Intent beneficiary = new Intent().putExtra(Bus_from_SelectionActivity_Money.NAME, "Meena Iyer")
                .putExtra(Bus_from_SelectionActivity_Money.ACCOUNT_NUMBER, "001122334455").putExtra("bi", "B1")
                .putExtra("bank", "State Bank").putExtra("ifsc", "SBIN0000001").putExtra("mnum", "9123400001");
        // Clicking the receiver field starts the picker, and the intent taken from next() is the
        // request that the result must answer.
        click(activity, R.id.rid);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, beneficiary);
    }

    /** Taps a row of the list, as a finger would. */
    static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // One pixel inside the row's left edge and halfway down, so that the touch lands on that
        // row.
        float x = row.getX() + 1, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down event, and idle() then runs whatever work the
        // touch posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void transferToAPickedBeneficiaryShowsInHistoryAndLowersBalance() {
        Send_Money activity = sendMoney();
        assertEquals("Sender Limit - \u20B925000", text(activity, R.id.amtt));
        click(activity, R.id.rid);
        Intent pick = next(activity);
        Bus_from_SelectionActivity_Money picker = start(Bus_from_SelectionActivity_Money.class, pick);
        tap(picker.listView, 1);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Arjun Das-998877665544", text(activity, R.id.rid));

        type(activity, R.id.amt, "1000");
        // 980.0 is the 1000 typed, less the 20.00 charge that the receipt shows.
        assertEquals("Transferable Amount: \u20B9980.0", text(activity, R.id.cash));
        pickMode(activity, R.id.textView2);
        assertEquals("NEFT", text(activity, R.id.modee));
        type(activity, R.id.pin, "1234");
        click(activity, R.id.send);
        // The backend charges Math.round(amount * 2) / 100.0, so 1000 costs 20.00. The Trans ID is
        // T followed by 1001 plus the number of transfers already stored, which is none here.
        Dialog receipt = dialog();
        String[] lines = {"Transaction Successful", "Amount - Rs1000.00", "Charges - Rs20.00", "Trans ID - T1001",
                "Bank - Union Bank", "Ac No - 998877665544", "Name - Arjun Das"};
        int[] ids = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(lines[i], ((TextView) receipt.findViewById(ids[i])).getText().toString());
        }
        click(receipt.findViewById(R.id.btnok));
        MainActivity_Desh dashboard = start(MainActivity_Desh.class, next(activity));
        // 5000.00, less the 1000 sent and the 20.00 charge, leaves 3980.00.
        assertEquals("\u20B93980.00", text(dashboard, R.id.amt));

        Bus_from_SelectionActivity_Money_TH history = start(Bus_from_SelectionActivity_Money_TH.class, new Intent());
        assertEquals(1, history.adapter.getItemCount());
        assertEquals("Amount:- Rs1000.00", history.adapter.getItem(0).getName2());
        // The backend stores ref_no as the Trans ID and the routing type joined by a dash, which
        // shows that NEFT was sent.
        assertEquals("T1001-NEFT", history.adapter.getItem(0).getBnam());
    }

    @Test
    public void sendChecksAmountReceiverPinAndModeThenThePin() {
        Send_Money activity = sendMoney();
        // Each click is refused for the first field still missing, and the switch then supplies
        // that field, so the next click meets the next check. The default branch handles Mode
        // Required, and after the final refusal it only picks the mode again.
        String[] refusals = {"amount required", "receiver required", "Pin required", "Mode Required", "Incorrect PIN"};
        for (String refusal : refusals) {
            click(activity, R.id.send);
            assertEquals(refusal, toast());
            switch (refusal) {
                case "amount required":
                    type(activity, R.id.amt, "500");
                    break;
                case "receiver required":
                    pickMeenaIyer(activity);
                    break;
                case "Pin required":
                    // 9999 is refused by the backend's PIN check, which answers with status 2 and
                    // Incorrect PIN.
                    type(activity, R.id.pin, "9999");
                    break;
                default:
                    pickMode(activity, R.id.textView1);
                    assertEquals("IMPS", text(activity, R.id.modee));
            }
        }
        assertEquals(null, next(activity));
    }

    @Test
    public void transferGoesOutWithoutADeviceTokenAndAFailedOneIsReported() {
        Send_Money activity = sendMoney();
        pickMeenaIyer(activity);
        type(activity, R.id.amt, "500");
        type(activity, R.id.pin, "1234");
        pickMode(activity, R.id.textView1);
        // With ftk set to null, the transfer still goes through.
        activity.ftk = null;
        click(activity, R.id.send);
        assertEquals("Transaction Successful", ((TextView) dialog().findViewById(R.id.textView1)).getText().toString());

        // Stopping the backend makes the second Send fail, and the screen reports the failure with
        // a toast and a return to the dashboard.
        backend.stop();
        click(activity, R.id.send);
        assertEquals("Check Your Transaction History", toast());
        assertEquals(MainActivity_Desh.class.getName(), next(activity).getComponent().getClassName());
    }
}
