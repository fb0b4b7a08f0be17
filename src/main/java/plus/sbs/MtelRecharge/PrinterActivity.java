/*
 * Lists the Bluetooth devices already paired with the phone so the user can pick a default
 * printer. onCreate builds the RecyclerView over deviceList, then fills it when Bluetooth is on,
 * or asks the system to enable Bluetooth when it is off. A broadcast receiver registered in
 * onCreate and removed in onDestroy reloads the list whenever the adapter reports STATE_ON, for
 * example after the user accepts the enable request.
 */
package plus.sbs.MtelRecharge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

public class PrinterActivity extends AppCompatActivity {

    BluetoothAdapter bluetoothAdapter;
    TextView labelView;
    TextView noPrinterView;

    private ArrayList<PrinterDevice> deviceList;
    private RecyclerView recyclerView;
    private PrinterDeviceAdapter deviceAdapter;

    /**
     * Reacts only to ACTION_STATE_CHANGED broadcasts carrying STATE_ON; turning off or
     * transitional states leave the list as it is.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    loadBondedDevices();
                }
            }
        }
    };


    /**
     * Clears and rebuilds deviceList in place, because PrinterDeviceAdapter was built over this
     * same list instance.
     */
    void loadBondedDevices() {
        deviceList.clear();
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText("Please select your default printer");
                for (BluetoothDevice device : bondedDevices) {
                    // String.valueOf on a BluetoothDevice gives its hardware address, so each
                    // entry pairs a display name with an address.
                    deviceList.add(new PrinterDevice(device.getName(), String.valueOf(device)));
                }

                // Each rebuild ends with a notify, so the view matches the new contents of the
                // list.
                deviceAdapter.notifyDataSetChanged();

            } else {
                // Notifying in the empty case too clears any rows left from an earlier load.
                deviceAdapter.notifyDataSetChanged();
                labelView.setVisibility(View.GONE);
                noPrinterView.setVisibility(View.VISIBLE);
                noPrinterView.setText("No device found 2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system Bluetooth settings, where the user can pair a printer; the receiver above
     * does not reload the list after pairing.
     */
    public void goBluetooth(View view) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before any Bluetooth check, so a state change triggered by the enable request
        // below is caught.
        registerReceiver(stateReceiver, filter);


        labelView = findViewById(R.id.tv_labal);
        noPrinterView = findViewById(R.id.tv_no_printer);

        deviceList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view_devices);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceAdapter = new PrinterDeviceAdapter(this, deviceList);
        recyclerView.setAdapter(deviceAdapter);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on devices without Bluetooth, so this check runs before
        // any other adapter call.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                loadBondedDevices();
            } else {
                Toast.makeText(this, "Bluetooth is disable", Toast.LENGTH_SHORT).show();
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is passed with the enable request; when Bluetooth turns on,
                // stateReceiver loads the list.
                startActivityForResult(enableBTIntent, 1);
            }
        } else {
            Toast.makeText(this, "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onDestroy() {
        // Unregister broadcast listeners
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver is removed when the
        // activity is destroyed.
        unregisterReceiver(stateReceiver);
    }


}
