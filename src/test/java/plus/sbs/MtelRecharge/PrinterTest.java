/*
 * Checks the printer chooser. It lists the bonded Bluetooth devices of the shadowed adapter, and
 * confirming one saves its name and id under "MyPref". A second test checks that the dashboard
 * menu opens that screen.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class PrinterTest extends ServerTestBase {

    /**
     * Builds a shadow Bluetooth device with the given address and name.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void theBondedPrintersAreListedAndTheOneChosenIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A LinkedHashSet keeps insertion order, and the test expects the chosen device at row 1.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:55", "XP-58"));
        BluetoothDevice chosen = device("66:77:88:99:AA:BB", "RPP02N");
        bonded.add(chosen);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        RecyclerView list = printer.findViewById(R.id.recycler_view_devices);
        // Lays the list out so that its rows exist as children to read and click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The label is visible while bonded devices exist.
        assertEquals(View.VISIBLE, printer.findViewById(R.id.tv_labal).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("RPP02N", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // A device not yet chosen shows "Paired".
        assertEquals("Paired", ((TextView) row.findViewById(R.id.tv_set)).getText().toString());

        // Clicking a row opens a confirm dialog; confirming saves that device.
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        SharedPreferences prefs = printer.getSharedPreferences("MyPref", 0);
        assertEquals("RPP02N", prefs.getString("printer_name", null));
        // the id the bill receipt matches the bonded device by (BillHistoryAdapter)
        assertEquals(String.valueOf(chosen), prefs.getString("printer_id", null));
        // After a new layout pass, the chosen row shows "Set".
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Set", ((TextView) list.getChildAt(1).findViewById(R.id.tv_set)).getText().toString());
    }

    @Test
    public void theDashboardsPrinterEntryOpensThePrinterScreen() throws Exception {
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", login()));
        // The printer menu item of the dashboard starts PrinterActivity.
        shadowOf(second).clickMenuItem(R.id.action_printer);
        assertEquals(PrinterActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }
}
