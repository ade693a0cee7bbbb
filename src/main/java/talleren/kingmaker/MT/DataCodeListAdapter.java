/*
 * Shared base for the app's RecyclerView adapters whose rows are a single text. Subclasses supply
 * the item count and text(position); onCreateViewHolder inflates R.layout.mt_row and
 * onBindViewHolder casts its root to a TextView and sets that text, so the layout's root must be a
 * TextView. RecyclerTouchListener feeds touches over the list into a GestureDetector and calls a
 * ClickListener with the row under the finger on a tap or a long press.
 */
package talleren.kingmaker.MT;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talleren.kingmaker.R;

/**
 * Base of the app's list adapters: each row is one text. Its ClickListener and
 * RecyclerTouchListener are reached through every adapter that extends it.
 */
public abstract class DataCodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for a tap or a long press on a row; position is the adapter position of the
     * touched row's view.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /** Turns taps and long presses on the rows of a RecyclerView into ClickListener calls. */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp marks a completed tap, and onInterceptTouchEvent
            // uses that return value to decide when to report a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press away from any row finds no child and reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events reach the detector only when they land on a row, so a tap's down and up must
            // both fall on rows. The click goes to the row under the final up event.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling and the row
            // views keep working, and onTouchEvent below is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /** The text of the row at position. */
    protected abstract String text(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.mt_row, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
        // needs no held references.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(text(position));
    }
}
