/*
 * Shows each complaint of a shared list as one row of item_row_complain with its subject, message
 * and time. The view holder finds the three text views once, when the row is created.
 * onBindViewHolder copies the complaint at the row's position into those views. The list belongs
 * to the caller, so rows change only when the caller adds to it and notifies the adapter.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.ComplainViewHolder> {

    private Context context;
    private ArrayList<ComplainItem> items;

    public ComplainAdapter(Context context, ArrayList<ComplainItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ComplainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView while RecyclerView itself adds the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_complain, parent, false);
        return new ComplainViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ComplainViewHolder holder, int position) {
        ComplainItem complain = items.get(position);
        holder.tv_subject.setText(complain.getSubject());
        holder.tv_message.setText(complain.getMessage());
        holder.tv_time.setText(complain.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class ComplainViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_subject, tv_message, tv_time;

        public ComplainViewHolder(View v) {
            super(v);
            tv_subject = v.findViewById(R.id.tv_subject);
            tv_message = v.findViewById(R.id.tv_message);
            tv_time = v.findViewById(R.id.tv_time);
        }
    }
}
