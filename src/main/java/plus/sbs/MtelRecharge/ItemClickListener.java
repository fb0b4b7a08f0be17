/*
 * Reports single taps on RecyclerView children. Each touch event is fed to a GestureDetector; when
 * one completes a single tap over a child, the callback gets that view and its adapter position.
 * Touches are never claimed, so scrolling goes on as usual.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Tells the callback which cell of a RecyclerView grid was tapped. */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public ItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for the up event
                // ending a single tap, which is the signal the intercept method waits for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a child that is being removed;
            // it is passed on as is.
            callback.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false means the RecyclerView never sends later events to onTouchEvent, which
        // is why that method can stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
