package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the received payments; a null item is the loading row while the next page loads. */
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
        vhc.nameView.setText(item.getName());
        vhc.amountView.setText(item.getAmount());
        vhc.actualView.setText(item.getActual());
        vhc.typeView.setText(item.getType());
        vhc.noteView.setText(item.getNote());
        vhc.timeView.setText(item.getPayTime());
    }

    // View holder for the row layout
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, amountView, actualView, typeView, noteView, timeView;

        public RowViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_name);
            amountView = v.findViewById(R.id.tv_amount);
            actualView = v.findViewById(R.id.tv_actual);
            typeView = v.findViewById(R.id.tv_type);
            noteView = v.findViewById(R.id.tv_note);
            timeView = v.findViewById(R.id.tv_time);
        }
    }
}
