/*
 * Lists paired printers in a RecyclerView and lets the user choose one as the saved printer. Each
 * bind reads the stored printer id and name from the "MyPref" shared preferences. Only a row whose
 * name and id both match gets a checked radio button and the text "Set"; every other row shows
 * "Paired". Tapping a row opens a confirmation dialog: confirming writes that row's id and name to
 * the same preferences and refreshes the list, while cancelling only refreshes it.
 */
package plus.sbs.MtelRecharge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PrinterDeviceAdapter  extends RecyclerView.Adapter<PrinterDeviceAdapter.DeviceViewHolder> {

    private Context context;
    private List<PrinterDevice> devices;
    /**
     * Cached copies of the stored selection, overwritten on a bind only when both keys exist; if
     * either key is missing, the previous values, empty at first, stay in use.
     */
    private String savedPrinterName = "";
    private String savedPrinterId = "";

    public PrinterDeviceAdapter(Context context, List<PrinterDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        PrinterDevice device = devices.get(position);

        //** setting default current printer
        SharedPreferences pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        // Both keys are required because the match below compares name and id together.
        if(pref.contains("printer_id") && pref.contains("printer_name")){
            savedPrinterName = pref.getString("printer_name","");
            savedPrinterId = pref.getString("printer_id","");
        }

        //** set data
        if(device.getName().equals(savedPrinterName) && device.getId().equals(savedPrinterId)){
            holder.radioButton.setChecked(true);
            holder.statusView.setText("Set");
        }
        else{
            holder.radioButton.setChecked(false);
            holder.statusView.setText("Paired");
        }

        holder.nameView.setText(device.getName());
        holder.idView.setText(device.getId());
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id = R.layout.item_row_devices;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout_id, parent, false);

        return new DeviceViewHolder(v);
    }


    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        public TextView nameView;
        public TextView idView;
        public TextView statusView;

        public DeviceViewHolder(View v) {
            super(v);


            radioButton = v.findViewById(R.id.rb_device);
            nameView = v.findViewById(R.id.tv_device_name);
            idView = v.findViewById(R.id.tv_device_id);
            statusView = v.findViewById(R.id.tv_set);

            //** row click event
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and id are taken from this row's text views at click time, so they are
                    // whatever the last bind put on this holder.
                    String id = idView.getText().toString();
                    String name = nameView.getText().toString();

                    //** show dialog to confirm
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_confirm_printer);
                    // Not cancelable, so the dialog closes only through the confirm or cancel
                    // button.
                    dialog.setCancelable(false);
                    dialog.show();

                    //** populate confirmation dialog
                    TextView tvPrinter = dialog.findViewById(R.id.tv_device);
                    tvPrinter.setText(name + "\n" + id);


                    Button confirmButton = dialog.findViewById(R.id.btn_confirm);
                    Button cancelButton = dialog.findViewById(R.id.btn_cancel);

                    // These listeners run later, when a button is pressed; the toast at the end of
                    // this handler appears as soon as the dialog opens, whichever button is then
                    // chosen.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            //** refresh list
                            notifyDataSetChanged();

                            //** save selected printer
                            SharedPreferences pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
                            // The commit writes both keys synchronously before this click returns,
                            // and the rebind requested above runs in a later layout pass, so
                            // onBindViewHolder then finds the new selection and moves the checked
                            // radio button to it.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("printer_id",id);
                            editor.putString("printer_name",name);
                            editor.commit();

                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling leaves the stored printer unchanged; the refresh redraws
                            // every row from the current preferences.
                            dialog.dismiss();

                            //** refresh list
                            notifyDataSetChanged();
                        }
                    });

                    //** show device name on toast
                    Toast.makeText(context, "Selected printer" + name , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
