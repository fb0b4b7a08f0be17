/*
 * Shows a list of Notice objects in a RecyclerView, one item_row_notice row per notice with its
 * title, body and date. The adapter keeps the caller's own list, so later changes to it appear
 * once the RecyclerView is told to refresh.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * The same list the caller passed in; it must not be null, because getItemCount reads its size
     * without a check.
     */
    private ArrayList<Notice> items;

    public NoticeAdapter(Context context, ArrayList<Notice> items, RecyclerView recyclerView) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_notice, parent, false);
        return new NoticeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        // position indexes straight into the list, so the list must not shrink without a notify
        // call, or binding throws an index error.
        Notice notice = items.get(position);
        holder.titleView.setText(notice.getTitle());
        holder.bodyView.setText(notice.getBody());
        holder.dateView.setText(notice.getDate());
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, bodyView, dateView;

        public NoticeViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            bodyView = v.findViewById(R.id.tv_body);
            dateView = v.findViewById(R.id.tv_date);
        }
    }
}
