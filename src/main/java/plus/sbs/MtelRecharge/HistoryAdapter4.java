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

/** Rows of the received payments; a null item is the loading row while the next page loads. */
public class HistoryAdapter4 extends RecyclerView.Adapter {

    private int lastVisibleItem, firstVisibleItem;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private int visibleThreshold = 5;
    private ArrayList<HistoryEntry> items = new ArrayList<>();

    public HistoryAdapter4(Context context, ArrayList<HistoryEntry> items, RecyclerView recyclerView) {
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_payment_history, parent, false);
            return new RowViewHolder(v);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            HistoryEntry item = items.get(position);
            RowViewHolder vhc = (RowViewHolder) holder;
            vhc.nameView.setText(item.getName());
            vhc.amountView.setText(item.getAmount());
            vhc.actualView.setText(item.getActual());
            vhc.typeView.setText(item.getType());
            vhc.noteView.setText(item.getNote());
            vhc.timeView.setText(item.getPayTime());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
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

    // View holder for progress bar layout
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
