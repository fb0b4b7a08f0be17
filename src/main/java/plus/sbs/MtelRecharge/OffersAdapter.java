/*
 * Shows OfferItem rows in a RecyclerView, one item_row_offer row per offer with its five text
 * fields. It keeps the caller's list, so the caller edits that list and then calls refresh to
 * redraw the rows.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    /**
     * The caller's list itself; it must be non-null because getItemCount has no check.
     */
    private ArrayList<OfferItem> items;

    public OffersAdapter(Context context, ArrayList<OfferItem> items) {
        this.items = items;
    }

    /**
     * notifyDataSetChanged rebinds every visible row. It is the only signal this adapter gives, so
     * even a one-item change redraws the whole list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_offer, parent, false);
        return new OfferViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // Each bind sets all five views, so a recycled holder shows nothing left over from the row
        // it showed before.
        OfferItem offer = items.get(position);
        holder.countryView.setText(offer.getCountry());
        holder.operatorView.setText(offer.getOperator());
        holder.descriptionView.setText(offer.getDescription());
        holder.amountView.setText(offer.getAmount());
        holder.discountView.setText(offer.getDiscount());
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView countryView, operatorView, descriptionView, amountView, discountView;

        public OfferViewHolder(View v) {
            super(v);
            countryView = v.findViewById(R.id.tv_country);
            operatorView = v.findViewById(R.id.tv_operator);
            descriptionView = v.findViewById(R.id.tv_description);
            amountView = v.findViewById(R.id.tv_amount);
            discountView = v.findViewById(R.id.tv_discount);
        }
    }
}
