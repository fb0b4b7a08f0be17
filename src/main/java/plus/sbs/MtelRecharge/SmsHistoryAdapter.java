/*
 * Shows SMS history entries in a RecyclerView with the item_row_sms_history layout. Each row view
 * gets a RowViewHolder that looks up its five text views once, and bindRow copies an entry's
 * receiver, text, cost and time into them and turns its numeric status into a label.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the SMS history; a null item is the loading row while the next page loads. */
public class SmsHistoryAdapter extends PagingAdapter<SmsHistory> {
    /**
     * Indexed by SmsHistory status: 0 shows Pending, 4 shows Complete, and both 3 and 5 show
     * Cancel; a status below 0 or above 5 throws ArrayIndexOutOfBoundsException in bindRow.
     */
    private static final String[] STATUS = {"Pending", "Process", "Failed", "Cancel", "Complete", "Cancel"};

    public SmsHistoryAdapter(Context context, ArrayList<SmsHistory> items, RecyclerView recyclerView) {
        super(items, recyclerView, R.layout.item_row_sms_history);
    }

    @Override
    protected RecyclerView.ViewHolder createRowHolder(View v) {
        return new RowViewHolder(v);
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, SmsHistory item) {
        RowViewHolder vhc = (RowViewHolder) holder;
        vhc.receiverView.setText(item.getReceiver());
        vhc.smsView.setText(item.getSms());
        vhc.costView.setText(item.getCost());
        vhc.timeView.setText(item.getTime());
        vhc.statusView.setText(STATUS[item.getStatus()]);
    }

    // View holder for the row layout
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView receiverView, smsView, costView, timeView, statusView;

        public RowViewHolder(View v) {
            super(v);
            receiverView = v.findViewById(R.id.tv_receiver);
            smsView = v.findViewById(R.id.tv_sms);
            costView = v.findViewById(R.id.tv_cost);
            timeView = v.findViewById(R.id.tv_time);
            statusView = v.findViewById(R.id.tv_status);
        }
    }
}
