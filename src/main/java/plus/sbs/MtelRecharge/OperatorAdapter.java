/*
 * Binds each grid cell from the item's name alone: the name is turned into a file name and looked
 * up in the cached icon folders, with a drawn-letters image as the fallback.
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

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.util.List;

/**
 * The operator (and country) grid of the request screens: each cell the item's icon and name. The screens
 * cache icons in one of two images folders (Card and Pack screens, Fl screens); the icon is taken from either,
 * else the name's first letters are drawn.
 */
public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.OperatorViewHolder> {

    private List<? extends Operator2> items;
    /**
     * Searched in array order, so an icon present in both folders is read from the first one.
     */
    private String[] imagesDirs;

    public OperatorAdapter(Context context, List<? extends Operator2> items) {
        this.items = items;
        imagesDirs = new String[]{
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/images",
                context.getExternalFilesDir("images").toString()};
    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_operator, parent, false);
        return new OperatorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OperatorViewHolder holder, int position) {
        String name = items.get(position).getName();
        holder.nameView.setText(name);
        // Every bind resets the background and, in both branches below, the image and padding, so
        // a recycled cell never keeps the previous item's icon.
        holder.iconView.setBackgroundResource(R.drawable.button_background);

        // Lower-cased with spaces removed: a name "Grameen Phone" looks for grameenphone.png. The
        // name must not be null. toLowerCase uses the device's default locale.
        String fileName = name.toLowerCase().replaceAll(" ", "") + ".png";
        // Returns on the first folder that has the file; the letters fallback runs only if no
        // folder matches.
        for (String dir : imagesDirs) {
            File icon = new File(dir, fileName);
            if (icon.exists()) {
                holder.iconView.setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
                // A real icon gets 8 px of padding; the letters image below gets 20.
                holder.iconView.setPadding(8, 8, 8, 8);
                return;
            }
        }
        // At most the first three characters of the name without spaces: "Grameen Phone" gives
        // "Gra", "AB" gives "AB", and an empty name gives an empty image.
        String letters = name.replaceAll(" ", "");
        TextDrawable.IConfigBuilder textDrawer = TextDrawable.builder().beginConfig();
        textDrawer.textColor(Color.WHITE);
        textDrawer.useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        textDrawer.bold();
        // Colour 0 is fully transparent, so the button_background set above shows behind the white
        // letters.
        holder.iconView.setImageDrawable(textDrawer.endConfig().buildRect(letters.substring(0, Math.min(3, letters.length())), 0));
        holder.iconView.setPadding(20, 20, 20, 20);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class OperatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public OperatorViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.operator_image);
            nameView = v.findViewById(R.id.operator_name);
        }
    }
}
