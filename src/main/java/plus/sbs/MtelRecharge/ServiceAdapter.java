/*
 * Fills a RecyclerView with one tile per service, each showing the service name and an icon.
 * Binding looks for a PNG named after the lower-cased, space-free service name in the app-specific
 * external "images" folder and decodes it into the icon. When no such file exists, the tile
 * switches to a default background and draws up to three letters of the name in white.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import com.amulyakhare.textdrawable.TextDrawable;


public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {


    private Context context;
    private ArrayList<ServiceItem> items = new ArrayList<>();
    private String imagesDir;


    public ServiceAdapter(Context context, ArrayList<ServiceItem> items) {
        this.context = context;
        this.items = items;
        // The app-specific external "images" folder path is resolved once here and reused by every
        // bind.
        imagesDir = context.getExternalFilesDir("images").toString();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id = R.layout.item_row_dashboard;
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(layout_id, parent, false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        ServiceItem p = items.get(position);

        //** get item data
        String sn = p.getName();
        int id = p.getId();

        //** set data
        holder.iconView.setId(id);
        holder.titleView.setText(sn);

        //** look for image from images diretory
        String name =sn.toLowerCase().replaceAll(" ", "");
        String imagePath = imagesDir+"/"+name+".png";
        if(new File(imagePath).exists()){
            //** image exist in images directory, show at image view
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.service_default_color));
            holder.iconView.setBackgroundResource(R.drawable.button_background_service);
            holder.iconView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            holder.iconView.setPadding(8,8,8,8);
        }
        else{
            //** no image found
            //** show text letter
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.service_default_color));
            // A separate default background marks tiles that have no image file.
            holder.iconView.setBackgroundResource(R.drawable.button_background_service_defult);
            String textIcon = p.getName().replaceAll(" ","");
            // Math.min keeps the substring inside short names: "TV" stays "TV" and "TopUp" becomes
            // "Top".
            textIcon = textIcon.substring(0, Math.min(3, textIcon.length()));

            // white bold italic letters drawn as the icon
            TextDrawable.IConfigBuilder textDrawer = TextDrawable.builder().beginConfig();
            textDrawer.textColor(Color.WHITE);
            textDrawer.useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            textDrawer.bold();

            // A color of 0 is transparent in ARGB, so only the white letters are drawn over the
            // default background.
            TextDrawable drawable = textDrawer.endConfig().buildRect(textIcon, 0);
            holder.iconView.setImageDrawable(drawable);
            holder.iconView.setPadding(20,20,20,20);
        }


    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }



    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public ServiceViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.title);
        }
    }


}
