/*
 * Makes paging work through one flag. Each scroll compares the item count with the last visible
 * position; near the end, it asks the listener once and sets loading. The activity adds a null
 * item while fetching, then replaces it with real rows and calls setLoaded to allow the next
 * request. Subclasses only build and fill their row holders.
 */
package plus.sbs.MtelRecharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A history list that pages, as DistributorAdapter does: scrolling near the end asks the LoadMoreListener
 * for the next page, and a null item is the loading row while that page loads.
 */
public abstract class PagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Refreshed on each scroll event from the layout manager; they are used only for the
     * end-of-list test.
     */
    private int totalItemCount, lastVisibleItem;
    private LoadMoreListener loadMoreListener;
    /**
     * Stays true from the moment a page is asked for until setLoaded; if the caller never calls
     * setLoaded, no further page is ever requested.
     */
    private boolean loading;
    /**
     * The number of rows before the end at which the next page is asked for.
     */
    private int visibleThreshold = 5;
    private final int rowLayout;
    protected ArrayList<T> items;

    protected PagingAdapter(ArrayList<T> items, RecyclerView recyclerView, int rowLayout) {
        this.items = items;
        this.rowLayout = rowLayout;

        //** load more
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With 20 items and position 15 last visible, 20 <= 15 + 5 holds, so the
                    // listener is called; at position 14 it is not. The test also runs on upward
                    // scrolls.
                    if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached yet, so a listener added later is
                        // not called until setLoaded clears the flag.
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
        // 1 marks a data row and 0 the loading row; a null item is what selects the loading row.
        return items.get(i) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but getItemViewType would still fail on it, so callers pass
        // a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createRowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the branch, so the item at a loading position, which is null,
        // is never passed to bindRow.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            // bindRow always receives a non-null item, because null items get a
            // ProgressViewHolder.
            bindRow(holder, items.get(position));
        }
    }

    /** The view holder of a row of rowLayout. */
    protected abstract RecyclerView.ViewHolder createRowHolder(View v);

    /** Shows an item in its row. */
    protected abstract void bindRow(RecyclerView.ViewHolder holder, T item);

    // View holder for progress bar layout
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
