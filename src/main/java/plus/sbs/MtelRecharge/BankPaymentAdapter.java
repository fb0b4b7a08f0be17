/*
 * Binds a list of bank payment records to RecyclerView rows, one row per item, using the
 * item_row_bank_payment layout. onCreateViewHolder inflates a row, and the view holder looks up
 * its five text views once. onBindViewHolder then copies the item at that position into those
 * views: short name, amount, charge, created time and a coloured status word. The adapter keeps
 * the caller's list itself, not a copy, so the caller changes that list and then notifies the
 * adapter to refresh.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BankPaymentAdapter extends RecyclerView.Adapter<BankPaymentAdapter.BankPaymentViewHolder> {

    /**
     * Only the status colours are resolved through this context; the row views are inflated from
     * the parent's own context.
     */
    private Context context;
    /**
     * This is the caller's list, not a copy, so whatever the caller adds to it appears after a
     * notify call.
     */
    private ArrayList<BankPaymentItem> items;

    public BankPaymentAdapter(Context context, ArrayList<BankPaymentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BankPaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bank_payment, parent, false);
        return new BankPaymentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BankPaymentViewHolder holder, int position) {
        BankPaymentItem payment = items.get(position);
        // The account-number view shows the payment's short name.
        holder.tv_acc_number.setText(payment.getShortName());
        holder.tv_amount.setText(payment.getAmount());
        holder.tv_charge.setText(payment.getCharge());
        holder.tv_submit.setText(payment.getCreated());
        // Status codes map to a word and a colour: 0 gives Pending, 4 gives Complete and 5 gives
        // Cancel.
        if (payment.getStatus() == 0) {
            holder.tv_status.setText("Pending");
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
        } else if (payment.getStatus() == 4) {
            holder.tv_status.setText("Complete");
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
        } else if (payment.getStatus() == 5) {
            holder.tv_status.setText("Cancel");
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
        } else {
            // Any other code, for example 1, blanks the text and leaves the text colour as it is.
            holder.tv_status.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items != null ? items.size() : 0;
    }

    public class BankPaymentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_acc_number, tv_amount, tv_charge, tv_status, tv_submit;

        public BankPaymentViewHolder(View v) {
            super(v);
            tv_acc_number = v.findViewById(R.id.tv_acc_number);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_charge = v.findViewById(R.id.tv_charge);
            tv_status = v.findViewById(R.id.tv_status);
            tv_submit = v.findViewById(R.id.tv_submit);
        }
    }
}
