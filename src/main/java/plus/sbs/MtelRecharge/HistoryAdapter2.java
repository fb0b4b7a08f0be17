/*
 * Fills card history rows for the PagingAdapter base, which is given the shared list, the
 * RecyclerView and the item_row_card_history layout. createRowHolder wraps each inflated row in
 * RowViewHolder, whose constructor finds seven text views once. bindRow casts the holder back and
 * copies the card's operator, amount, cost, serial, PIN, expiry date and time into them. No value
 * is converted; each is shown as the text the item holds.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the card history (and the balance card history); a null item is the loading row while the next page loads. */
public class HistoryAdapter2 extends PagingAdapter<HistoryItem3> {

    public HistoryAdapter2(Context context, ArrayList<HistoryItem3> items, RecyclerView recyclerView) {
        super(items, recyclerView, R.layout.item_row_card_history);
    }

    @Override
    protected RecyclerView.ViewHolder createRowHolder(View v) {
        return new RowViewHolder(v);
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, HistoryItem3 item) {
        // The holder is expected to be the RowViewHolder made by createRowHolder; any other holder
        // type would throw ClassCastException.
        RowViewHolder vhc = (RowViewHolder) holder;
        vhc.operatorView.setText(item.getOperatorName());
        vhc.amountView.setText(item.getAmount());
        vhc.costView.setText(item.getCost());
        vhc.serialView.setText(item.getSerial());
        vhc.pinView.setText(item.getPin());
        vhc.expireView.setText(item.getExpireDate());
        vhc.timeView.setText(item.getTime());
    }

    // View holder for the row layout
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView operatorView, amountView, costView, serialView, pinView, expireView, timeView;

        public RowViewHolder(View v) {
            super(v);
            operatorView = v.findViewById(R.id.tv_operator);
            amountView = v.findViewById(R.id.tv_amount);
            costView = v.findViewById(R.id.tv_cost);
            serialView = v.findViewById(R.id.tv_serial);
            pinView = v.findViewById(R.id.tv_pin);
            expireView = v.findViewById(R.id.tv_expire);
            timeView = v.findViewById(R.id.tv_time);
        }
    }
}
