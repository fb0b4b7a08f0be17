package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the received payments: a payment's row with the name it went to; a null item is the loading row. */
public class HistoryAdapter4 extends PagingAdapter<HistoryEntry> {

    public HistoryAdapter4(Context context, ArrayList<HistoryEntry> items, RecyclerView recyclerView) {
        super(items, recyclerView, R.layout.item_row_payment_history);
    }

    @Override
    protected RecyclerView.ViewHolder createRowHolder(View v) {
        return new RowViewHolder(v);
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, HistoryEntry item) {
        RowViewHolder vhc = (RowViewHolder) holder;
        vhc.bind(item);
        vhc.nameView.setText(item.getName());
    }

    // View holder for the row layout
    public static class RowViewHolder extends PaymentHistoryAdapter.RowViewHolder {
        public TextView nameView;

        public RowViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_name);
        }
    }
}
