/*
 * Shows e-PIN items in a RecyclerView, one row per item with its name and an icon. For each row
 * the binder builds a file name from the lower-cased item name and looks for a matching PNG in the
 * app's images folder on external storage. If the file exists it is decoded into the icon;
 * otherwise up to three letters of the name are drawn as white text on the button background.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import com.amulyakhare.textdrawable.TextDrawable;


public class EpinAdapter extends RecyclerView.Adapter<EpinAdapter.EpinViewHolder> {

    private ArrayList<EpinItem> items = new ArrayList<>();
    /**
     * Built once in the constructor as the external storage root plus
     * /Android/data/<package>/images, and every bind looks up icons under it.
     */
    private String imagesDir;


    public EpinAdapter(Context context, ArrayList<EpinItem> items) {
        this.items = items;
        imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/images";
    }

    @Override
    public EpinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id = R.layout.item_row_epin;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout_id, parent, false);
        return new EpinViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EpinViewHolder holder, int position) {
        EpinItem item = items.get(position);

        //** get item data
        String id = item.getId();
        String name = item.getName();

        //** set data
        holder.iconView.setId(Integer.parseInt(id));
        holder.nameView.setText(name);

        //** look for image from images diretory
        name = name.toLowerCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "");
        String imagePath = imagesDir + "/" + name + ".png";
        if ((new File(imagePath)).exists()) {
            //** image exist in images directory, show at image view
            holder.iconView.setBackgroundResource(R.drawable.button_background);
            holder.iconView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            // Padding is set in both branches because a recycled holder keeps whatever padding an
            // earlier bind gave it.
            holder.iconView.setPadding(8, 8, 8, 8);
        } else {
            //** no image found
            //** show text letter
            holder.iconView.setBackgroundResource(R.drawable.button_background);
            // Only spaces are stripped here, from the original-case name, so "Gift Card-1" becomes
            // "GiftCard-1" and then "Gif"; names shorter than three letters are used whole.
            String textIcon = item.getName().replaceAll(" ", "");
            textIcon = textIcon.substring(0, Math.min(3, textIcon.length()));

            // white bold italic letters drawn as the icon
            TextDrawable.IConfigBuilder textDrawer = TextDrawable.builder().beginConfig();
            textDrawer.textColor(Color.WHITE);
            textDrawer.useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            textDrawer.bold();

            // A color of 0 is fully transparent in ARGB, so the rectangle adds no fill and the
            // button background set above shows behind the letters.
            TextDrawable drawable = textDrawer.endConfig().buildRect(textIcon, 0);
            holder.iconView.setImageDrawable(drawable);
            holder.iconView.setPadding(20, 20, 20, 20);
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class EpinViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public EpinViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.epin_image);
            nameView = v.findViewById(R.id.epin_name);
        }
    }
}
