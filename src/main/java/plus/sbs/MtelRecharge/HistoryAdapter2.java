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

/** Rows of the card history (and the balance card history); a null item is the loading row while the next page loads. */
public class HistoryAdapter2 extends RecyclerView.Adapter {

    private int lastVisibleItem, firstVisibleItem;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private int visibleThreshold = 5;
    private ArrayList<HistoryItem3> items = new ArrayList<>();

    public HistoryAdapter2(Context context, ArrayList<HistoryItem3> items, RecyclerView recyclerView) {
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_card_history, parent, false);
            return new RowViewHolder(v);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            HistoryItem3 item = items.get(position);
            RowViewHolder vhc = (RowViewHolder) holder;
            vhc.operatorView.setText(item.getOperatorName());
            vhc.amountView.setText(item.getAmount());
            vhc.costView.setText(item.getCost());
            vhc.serialView.setText(item.getSerial());
            vhc.pinView.setText(item.getPin());
            vhc.expireView.setText(item.getExpireDate());
            vhc.timeView.setText(item.getTime());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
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

    // View holder for progress bar layout
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
