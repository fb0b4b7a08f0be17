package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of the recharge history; a null item is the loading row while the next page loads. */
public class HistoryAdapter extends RecyclerView.Adapter {
    private static final String[] STATUS = {"Pending", "Process", "Failed", "Cancel", "Complete", "Cancel"};

    private int lastVisibleItem, firstVisibleItem;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private int visibleThreshold = 5;
    private ArrayList<HistoryItem> items = new ArrayList<>();

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items, RecyclerView recyclerView) {
        this.items = items;

        //** load more
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = linearLayoutManager.getItemCount();
                    firstVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!loading && lastVisibleItem <= firstVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int i) {
        return items.get(i) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_history, parent, false);
            return new RowViewHolder(v);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            HistoryItem item = items.get(position);
            RowViewHolder vhc = (RowViewHolder) holder;
            vhc.receiverView.setText(item.getReceiver());
            vhc.serviceView.setText(item.getService());
            vhc.amountView.setText(item.getAmount());
            vhc.costView.setText(item.getCost());
            vhc.balanceView.setText(item.getBalance());
            vhc.trxIdView.setText(item.getTransactionId());
            vhc.timeView.setText(item.getTime());
            vhc.statusView.setText(STATUS[item.getStatus()]);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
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

    // View holder for progress bar layout
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
