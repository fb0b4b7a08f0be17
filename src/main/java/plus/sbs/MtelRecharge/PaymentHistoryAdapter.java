/*
 * Binds non-null items of payment history into item_row_payment_history rows; PagingAdapter
 * handles the paging and the null loading rows. RowViewHolder keeps the five text views and fills
 * them in bind.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the payments to resellers; a null item is the loading row while the next page loads. */
public class PaymentHistoryAdapter extends PagingAdapter<PaymentHistoryItem2> {

    public PaymentHistoryAdapter(Context context, ArrayList<PaymentHistoryItem2> items, RecyclerView recyclerView) {
        super(items, recyclerView, R.layout.item_row_payment_history);
    }

    @Override
    protected RecyclerView.ViewHolder createRowHolder(View v) {
        return new RowViewHolder(v);
    }

    /**
     * The cast holds because createRowHolder makes every row holder a RowViewHolder and loading
     * rows never reach bindRow.
     */
    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, PaymentHistoryItem2 item) {
        ((RowViewHolder) holder).bind(item);
    }

    // View holder for the row layout
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView, actualView, typeView, noteView, timeView;

        public RowViewHolder(View v) {
            super(v);
            amountView = v.findViewById(R.id.tv_amount);
            actualView = v.findViewById(R.id.tv_actual);
            typeView = v.findViewById(R.id.tv_type);
            noteView = v.findViewById(R.id.tv_note);
            timeView = v.findViewById(R.id.tv_time);
        }

        /**
         * Sets all five fields each time, so a recycled row keeps nothing from its previous
         * payment.
         */
        public void bind(PaymentHistoryItem2 item) {
            amountView.setText(item.getAmount());
            actualView.setText(item.getActual());
            typeView.setText(item.getType());
            noteView.setText(item.getNote());
            timeView.setText(item.getPayTime());
        }
    }
}
