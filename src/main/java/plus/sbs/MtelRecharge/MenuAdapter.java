/*
 * Binds LabelItems to rows inflated from a given layout, setting the label text, a per-label text
 * color and an icon drawable for five known labels. Recycled rows are reused, and new ones are
 * inflated through the Activity's inflater, so the context must be an Activity. Unlike the main
 * menu adapter, the icon's background color is never changed here.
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

public class MenuAdapter extends ArrayAdapter<LabelItem> {
    private ArrayList<LabelItem> items = new ArrayList<>();
    private Context context;
    /**
     * Row layout that must provide the text1 and image1 views.
     */
    private int resourceId;
    /**
     * Overwritten with the current row's views on each getView call.
     */
    TextView textView;
    ImageView imageView;

    public MenuAdapter(Context context, int resource, ArrayList<LabelItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast throws ClassCastException if the context passed in is not an Activity.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            convertView = inflater.inflate(resourceId, parent, false);
        }
        // Looked up again on each call because a recycled row may be passed in.
        textView = convertView.findViewById(R.id.text1);
        imageView = convertView.findViewById(R.id.image1);

        //get menu object for this position
        LabelItem item = items.get(position);
        String label = item.getLabel();

        //set label
        if(label=="History"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            imageView.setImageResource(R.drawable.history_desh);
        }

        if(label=="Resellers"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.resellers_color));
            imageView.setImageResource(R.drawable.resellers);

        }

        // Find Distributor uses the transfer color with the search icon.
        if(label=="Find Distributor"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.transfer_color));
            imageView.setImageResource(R.drawable.search);

        }

        if(label=="Balance Card"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            imageView.setImageResource(R.drawable.doller);

        }

        // Add Balance shares the doller icon with Balance Card and is told apart only by its text
        // color.
        if(label=="Add Balance"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.returned_color));
            imageView.setImageResource(R.drawable.doller);

        }



        return convertView;
    }
}
