/*
 * Fills recharge history rows for the PagingAdapter base, which is given the shared list, the
 * RecyclerView and the item_row_history layout. createRowHolder wraps each inflated row in
 * RowViewHolder, whose constructor finds the eight text views once. bindRow copies the item's
 * receiver, service, amount, cost, balance, transaction id and time into the row, plus a status
 * word looked up by code.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the recharge history; a null item is the loading row while the next page loads. */
public class HistoryAdapter extends PagingAdapter<HistoryItem> {
    /**
     * The index is the item's status code, for example 4 shows Complete; codes 3 and 5 both read
     * Cancel.
     */
    private static final String[] STATUS = {"Pending", "Process", "Failed", "Cancel", "Complete", "Cancel"};

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items, RecyclerView recyclerView) {
        super(items, recyclerView, R.layout.item_row_history);
    }

    @Override
    protected RecyclerView.ViewHolder createRowHolder(View v) {
        return new RowViewHolder(v);
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, HistoryItem item) {
        // The holder is expected to be the RowViewHolder built by createRowHolder; any other type
        // would throw ClassCastException.
        RowViewHolder vhc = (RowViewHolder) holder;
        vhc.receiverView.setText(item.getReceiver());
        vhc.serviceView.setText(item.getService());
        vhc.amountView.setText(item.getAmount());
        vhc.costView.setText(item.getCost());
        vhc.balanceView.setText(item.getBalance());
        vhc.trxIdView.setText(item.getTransactionId());
        vhc.timeView.setText(item.getTime());
        // A status outside 0 to 5 throws ArrayIndexOutOfBoundsException when the row is bound.
        vhc.statusView.setText(STATUS[item.getStatus()]);
    }

    // View holder for the row layout
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView receiverView, serviceView, amountView, costView, balanceView, trxIdView, timeView, statusView;

        public RowViewHolder(View v) {
            super(v);
            receiverView = v.findViewById(R.id.tv_receiver);
            serviceView = v.findViewById(R.id.tv_service);
            amountView = v.findViewById(R.id.tv_amount);
            costView = v.findViewById(R.id.tv_cost);
            balanceView = v.findViewById(R.id.tv_balance);
            trxIdView = v.findViewById(R.id.tv_trx_id);
            timeView = v.findViewById(R.id.tv_time);
            statusView = v.findViewById(R.id.tv_status);
        }
    }
}
