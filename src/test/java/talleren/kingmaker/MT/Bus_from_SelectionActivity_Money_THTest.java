/*
 * Seeds three transfers, two of them for the logged-in user 101. It then checks that the history
 * screen lists only that user's transfers, newest first, and that typing in the search box narrows
 * them by sender mobile. Last, it checks that the hmm button opens Receiver_Registration.
 */
package talleren.kingmaker.MT;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import talleren.kingmaker.AppTest;
import talleren.kingmaker.R;

public class Bus_from_SelectionActivity_Money_THTest extends AppTest {

    @Test
    public void listsTheUsersTransfersAndFiltersThem() throws Exception {
        JSONArray transfers = backend.data.getJSONArray("transfers");
        String[][] rows = {{"101", "250.00", "9123400001"}, {"102", "75.00", "9123400009"}, {"101", "90.00", "9123400002"}};
        for (String[] row : rows) {
            transfers.put(new JSONObject().put("uid", row[0]).put("BENE_ID", "B1").put("amount", row[1]).put("remittermobile", row[2])
                    .put("created_at", "2026-12-01 10:00:00").put("transfer_status", "SUCCESS")
                    .put("ref_no", "R" + row[1]).put("account_number", "001122334455"));
        }
        next(login("9876500001", "asha@123"));
        Bus_from_SelectionActivity_Money_TH activity = Robolectric.setupActivity(Bus_from_SelectionActivity_Money_TH.class);
        assertEquals(2, activity.adapter.getItemCount());
        // The backend returns history starting from the last stored transfer, so the 90.00
        // transfer added last comes first.
        assertEquals("Amount:- Rs90.00", activity.adapter.getItem(0).getName2());

        ((TextView) activity.findViewById(R.id.search)).setText("400001");
        // Polls the count up to 100 times with 20 ms sleeps, about two seconds, calling idle()
        // each time; of the two mobiles, only 9123400001 contains 400001.
        for (int i = 0; i < 100 && activity.adapter.getItemCount() != 1; i++) {
            SystemClock.sleep(20);
            idle();
        }
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Sender Mobile = 9123400001", activity.adapter.getItem(0).getSm());

        click(activity, R.id.hmm);
        assertEquals(Receiver_Registration.class.getName(), next(activity).getComponent().getClassName());
    }
}
