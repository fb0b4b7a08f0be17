/*
 * Styles rows of a report menu, inflating or reusing each row, then setting its label text and
 * choosing a color and icon by searching the label for known phrases. The phrases are tried in a
 * fixed else-if order, so only the first one found in the label applies. Every report except the
 * reseller one uses the same reports icon and differs only by color, which is set on both the text
 * and the icon background.
 */
package plus.sbs.MtelRecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class ReportMenuAdapter extends ArrayAdapter<LabelItem> {
    private ArrayList<LabelItem> items = new ArrayList<>();
    private Context context;
    /**
     * Row layout inflated for new rows; it must contain text1 and image1.
     */
    private int resourceId;
    /**
     * Reassigned on each getView call to the views of the row being bound.
     */
    TextView textView;
    ImageView imageView;

    public ReportMenuAdapter(Context context, int resource, ArrayList<LabelItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast needs the constructor's context to be an Activity, otherwise
            // ClassCastException is thrown.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            convertView = inflater.inflate(resourceId, parent, false);
        }
            // Lookups repeat on every call because the row may be a recycled one.
            this.textView = convertView.findViewById(R.id.text1);
            this.imageView = convertView.findViewById(R.id.image1);

        //get menu object for this position
        LabelItem item = items.get(position);
        // A null label would make the contains calls below throw NullPointerException.
        String label = item.getLabel();

        //set label
        if(label.contains("Profit Loss")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.sms_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.sms_color));
        }
        else if(label.contains("Daily Report")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_daily_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_daily_color));
        }
        else if(label.contains("30 Days")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_30day_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_30day_color));
        }
        else if(label.contains("This Month")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_thisMonth_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_thisMonth_color));
        }
        else if(label.contains("Last Month")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_lastMonth_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_lastMonth_color));
        }
        else if(label.contains("3 Month")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_3Month_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_3Month_color));
        }
        else if(label.contains("Total Report")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_total_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_total_color));
        }
        else if(label.contains("Bank Report")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            imageView.setImageResource(R.drawable.reports);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_bank_color));
        }
        else if(label.contains("Reseller Report")){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_reseller_color));
            imageView.setImageResource(R.drawable.report_reseller);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.report_reseller_color));
        }





        // A label containing none of the phrases gets no text or styling, and the row is returned
        // as it came.
        return convertView;
    }
}
