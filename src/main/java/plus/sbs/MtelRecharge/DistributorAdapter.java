/*
 * Binds a list of distributor records to a RecyclerView. Each non-null entry becomes a row with
 * name, mobile and a two-line address, and each null entry becomes a spinning progress row. When
 * the list uses a LinearLayoutManager, the constructor hooks a scroll listener that calls the
 * load-more listener once the last visible row comes within five rows of the end. It then sets the
 * loading flag so later scrolls do not repeat the request while the flag is set.
 */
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

public class DistributorAdapter extends RecyclerView.Adapter{

    /**
     * Refreshed from the layout manager on every scroll event and read only by the threshold check
     * in the listener.
     */
    private int totalItemCount, lastVisibleItem;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * Number of rows before the end at which the load-more request fires.
     */
    private int visibleThreshold = 5;
    private ArrayList<DistributorInfo> items = new ArrayList<>();

    public DistributorAdapter(Context context, ArrayList<DistributorInfo> items, RecyclerView recyclerView) {
        this.items = items;

        //** load more
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Fires when at most visibleThreshold rows remain past the last visible one:
                    // with 20 items and row 15 last visible, 20 <= 15 + 5 holds and the request is
                    // made, while with row 14 last visible it is not.
                    if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }

                        // Set even when no listener is registered, so the check above stays false
                        // for every scroll while the flag remains set.
                        loading = true;
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int i) {
        // A null entry marks the progress row as type 0 and any real record is type 1;
        // onCreateViewHolder switches on these same two values.
        return items.get(i) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items!=null?items.size():0;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vhc;
        if(viewType==1)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_distributor, parent, false);
            vhc = new DistributorViewHolder(v);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent,false);
            vhc =  new ProgressViewHolder(view);
        }
        return vhc;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress holders carry no data, so only distributor rows read the item at this position.
        if (holder instanceof DistributorViewHolder) {
            DistributorInfo item = items.get(position);

            // get item data
            String
                    name = item.getName(),
                    mobile = item.getMobile(),
                    street = item.getStreet(),
                    city = item.getCity(),
                    region = item.getRegion(),
                    country = item.getCountry();

            //** assign data to holder layout
            DistributorViewHolder vhc = (DistributorViewHolder) holder;
            vhc.nameView.setText(name);
            vhc.mobileView.setText(mobile);
            // Builds two lines from four fields: street "Main St", city "Town", region "North" and
            // country "Land" show as "Main St, Town" above "North, Land".
            vhc.addressView.setText(street + ", "+ city + "\n"+region + ", "+country);

            //** save distributor object to holder data
            vhc.distributor = item;

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }



    // View holder for distributor row layout
    public class DistributorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, mobileView, addressView;
        /**
         * Replaced on every bind with the record this row currently shows, so whoever holds the
         * holder can reach the full record and not just the displayed text.
         */
        public DistributorInfo distributor;

        public DistributorViewHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.tv_name);
            mobileView = v.findViewById(R.id.tv_mobile);
            addressView = v.findViewById(R.id.tv_address);
        }
    }



    // View holder for progress bar layout
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }


}
