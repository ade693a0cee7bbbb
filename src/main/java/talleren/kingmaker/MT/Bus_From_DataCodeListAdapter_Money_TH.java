/*
 * Adapter over OperatorModel_Money rows that can narrow the list to the rows matching a search. A
 * row's text joins its non-null name2, account number, bank, IFSC, sm and name with newlines, and
 * the same text is shown in the row and searched by the filter. The filter always scans the full
 * list held in all and publishes its matches into shown, which getItem, getItemCount and binding
 * read, so positions refer to the filtered list.
 */
package talleren.kingmaker.MT;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists OperatorModel_Money rows; its filter keeps the rows whose text holds the search, ignoring
 * case.
 */
public class Bus_From_DataCodeListAdapter_Money_TH extends DataCodeListAdapter implements Filterable {
    /**
     * The full list as handed in; filtering never changes it.
     */
    private final ArrayList<OperatorModel_Money> all;
    /**
     * Starts as the same list object as all and is replaced by each filter result.
     */
    private ArrayList<OperatorModel_Money> shown;

    public Bus_From_DataCodeListAdapter_Money_TH(Context context, ArrayList<OperatorModel_Money> rows) {
        all = rows;
        shown = rows;
    }

    public OperatorModel_Money getItem(int position) {
        return shown.get(position);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    protected String text(int position) {
        return text(shown.get(position));
    }

    private static String text(OperatorModel_Money row) {
        ArrayList<String> lines = new ArrayList<String>();
        // Null fields are skipped rather than shown as "null". For example, a picker row with only
        // name2, acno, bnam and bifsc set gives four lines.
        for (String line : new String[]{row.getName2(), row.getAcno(), row.getBnam(), row.getBifsc(), row.getSm(), row.getName()}) {
            if (line != null) {
                lines.add(line);
            }
        }
        return TextUtils.join("\n", lines);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lower-cased in Locale.ROOT, so matching ignores case the same way
                // on every device locale. An empty search matches every row.
                String search = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<OperatorModel_Money> found = new ArrayList<OperatorModel_Money>();
                for (OperatorModel_Money row : all) {
                    if (text(row).toLowerCase(Locale.ROOT).contains(search)) {
                        found.add(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (ArrayList<OperatorModel_Money>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
