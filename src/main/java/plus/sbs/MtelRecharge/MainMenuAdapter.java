/*
 * Renders each LabelItem of a list as a row inflated from the layout given to the constructor,
 * showing its label and, for a fixed set of labels, a matching text color, icon drawable and icon
 * background color. getView reuses a recycled row when one is offered and otherwise inflates a new
 * one. It then looks up the row's text1 and image1 views and runs the one styling block whose
 * label matches. A label that matches none of the blocks gets no text or styling from this method.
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

public class MainMenuAdapter extends ArrayAdapter<LabelItem> {
    /**
     * Replaced in the constructor by the caller's list; getView reads each row's item from it by
     * position.
     */
    private ArrayList<LabelItem> items = new ArrayList<>();
    private Context context;
    /**
     * Layout inflated for each new row; it must contain views with the ids text1 and image1, or
     * the setters below fail on null.
     */
    private int resourceId;
    /**
     * These point at the views of the row bound most recently and are overwritten on every getView
     * call.
     */
    TextView textView;
    ImageView imageView;

    public MainMenuAdapter(Context context, int resource, ArrayList<LabelItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new row is inflated only when none is offered.
        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            // Passing false lets the parent supply layout params without attaching the row, since
            // the list attaches it itself.
            convertView = inflater.inflate(resourceId, parent, false);
        }
            // The lookups run on every call because a recycled row's views differ from those of
            // the previous call.
            this.textView = convertView.findViewById(R.id.text1);
            this.imageView = convertView.findViewById(R.id.image1);

        //get menu object for this position
        LabelItem item = items.get(position);
        // A position outside the list's size throws IndexOutOfBoundsException on the line above.
        String label = item.getLabel();

        //set label
        if(label=="History"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            imageView.setImageResource(R.drawable.history_report);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.history_color));
        }

        if(label=="SMS"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.sms_color));
            imageView.setImageResource(R.drawable.sms);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
        }

        if(label=="Prepaid"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
            imageView.setImageResource(R.drawable.buycard);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
        }

        if(label=="BillPay"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.billpay_color));
            imageView.setImageResource(R.drawable.billpay);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
        }


        if(label=="Payment"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.payment_color));
            imageView.setImageResource(R.drawable.payreceive);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.payment_color));
        }

        // Receive shares the payreceive icon with Payment and differs from it only by color.
        if(label=="Receive"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.received_color));
            imageView.setImageResource(R.drawable.payreceive);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.received_color));
        }

        // Balance Card reuses the history_report icon but with the bank report color.
        if(label=="Balance Card"){
            textView.setText(label);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            imageView.setImageResource(R.drawable.history_report);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));

        }





        // The row handed back is either the recycled view or the one inflated above.
        return convertView;
    }
}
