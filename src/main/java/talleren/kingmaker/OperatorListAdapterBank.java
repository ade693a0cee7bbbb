/*
 * Adapter whose row at each position shows the value stored under Check_Mobile.IFSC in that
 * position's map. The list is kept as passed in, not copied, and a map without that key shows an
 * empty row.
 */
package talleren.kingmaker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import talleren.kingmaker.MT.Check_Mobile;
import talleren.kingmaker.MT.DataCodeListAdapter;

/**
 * Lists banks, each row its "bank-ifsc" text.
 */
public class OperatorListAdapterBank extends DataCodeListAdapter {
    private final ArrayList<HashMap<String, String>> data;

    public OperatorListAdapterBank(Context context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
    }

    @Override
    protected String text(int position) {
        return data.get(position).get(Check_Mobile.IFSC);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
