/*
 * Builds the dashboard from the user key in the launch intent. It sets up a toolbar from stored
 * preferences, a grid of five fixed menu entries, and two three-column grids of services from the
 * local database: e-card services (category 3) in one, all others in the other. Menu taps go
 * through openMenu. onClickService and onClickEpin take the tapped view, whose id is the service
 * id. Every screen opened, except the e-card one, receives the user key.
 */
package plus.sbs.MtelRecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The dashboard. Which request screen a service opens follows its category (CATID), the rule the
 * histories already use: 5 recharge, 6 package (both listed as recharges), 2 card, 1 SMS, 3 e-card.
 */
public class SecondActivity extends AppCompatActivity {
    /**
     * Taken from the launch intent once; every screen opened from here, except EPinActivity, gets
     * it passed on.
     */
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        userKey = getIntent().getStringExtra("KEY_userKey");
        new SessionTracker(this, userKey);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(sharedPreferences.getString("KEY_brand", null));
        setSupportActionBar(toolbar);
        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        secureIcon.setImageResource((sharedPreferences.getInt("KEY_lock", 0) == 1) ? R.drawable.secure : R.drawable.no_security);

        // openMenu matches these labels by exact text, so a renamed label must be renamed there
        // too, or its tap does nothing.
        ArrayList<LabelItem> menuItems = new ArrayList<>();
        menuItems.add(new LabelItem("History"));
        menuItems.add(new LabelItem("Resellers"));
        menuItems.add(new LabelItem("Find Distributor"));
        menuItems.add(new LabelItem("Balance Card"));
        menuItems.add(new LabelItem("Add Balance"));
        GridView menuGrid = findViewById(R.id.grid_menu);
        menuGrid.setAdapter(new MenuAdapter(this, R.layout.item_menu, menuItems));
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenu(((LabelItem) parent.getItemAtPosition(position)).getLabel());
            }
        });

        ArrayList<ServiceItem> services = new ArrayList<>();
        ArrayList<EpinItem> epins = new ArrayList<>();
        LocalDatabase localDatabase = new LocalDatabase(this);
        // Columns as read here: 0 the name, 1 the service id, 4 the category.
        Cursor cursor = localDatabase.getServices();
        while (cursor.moveToNext()) {
            if (cursor.getInt(4) == 3) {
                // EpinItem gets the id text first and the name second, the reverse of
                // ServiceItem's order below.
                epins.add(new EpinItem(cursor.getString(1), cursor.getString(0)));
            } else {
                services.add(new ServiceItem(cursor.getString(0), cursor.getInt(1)));
            }
        }
        // The cursor is closed before its database.
        cursor.close();
        localDatabase.close();

        RecyclerView serviceView = findViewById(R.id.recycler_view_services);
        serviceView.setLayoutManager(new GridLayoutManager(this, 3));
        serviceView.setAdapter(new ServiceAdapter(this, services));
        RecyclerView epinView = findViewById(R.id.recycler_view_epin);
        epinView.setLayoutManager(new GridLayoutManager(this, 3));
        epinView.setAdapter(new EpinAdapter(this, epins));
    }

    /**
     * An unknown label leaves intent null, so nothing starts.
     */
    private void openMenu(String label) {
        Intent intent = null;
        if (label.equals("History")) {
            intent = new Intent(this, HistoryFlexiActivity.class);
            // Empty strings for the number, date range and service, so the history opens with no
            // filter set.
            intent.putExtra("KEY_number", "");
            intent.putExtra("KEY_from", "");
            intent.putExtra("KEY_to", "");
            intent.putExtra("KEY_service", "");
        } else if (label.equals("Resellers")) {
            intent = new Intent(this, ResellerPaymentHistoryActivity.class);
            intent.putExtra("KEY_payment_type", "1");
        } else if (label.equals("Find Distributor")) {
            intent = new Intent(this, FindDistributorsActivity_Afer_Login.class);
        } else if (label.equals("Balance Card")) {
            intent = new Intent(this, BalanceCardActivity.class);
        } else if (label.equals("Add Balance")) {
            intent = new Intent(this, AddBalanceActivity.class);
        }
        if (intent != null) {
            intent.putExtra("KEY_userKey", userKey);
            startActivity(intent);
        }
    }

    /** A service's icon (its view id is the service id, item_row_dashboard). */
    public void onClickService(View v) {
        // Scans every stored service, so the last row whose id equals the view id wins. With no
        // match, category stays -1 and nothing opens.
        String serviceName = "";
        int category = -1;
        LocalDatabase localDatabase = new LocalDatabase(this);
        Cursor cursor = localDatabase.getServices();
        while (cursor.moveToNext()) {
            if (cursor.getInt(1) == v.getId()) {
                serviceName = cursor.getString(0);
                category = cursor.getInt(4);
            }
        }
        cursor.close();
        localDatabase.close();
        Intent intent = null;
        // Independent ifs: each category maps to at most one screen. Other categories, 3 included,
        // open nothing here.
        if (category == 5) intent = new Intent(this, NewRequestFlActivity1.class);
        if (category == 6) intent = new Intent(this, NewRequestForPackActivity_10.class);
        if (category == 2) intent = new Intent(this, NewRequestCardActivity1.class);
        if (category == 1) intent = new Intent(this, NewRequestSmsActivity.class);
        if (intent != null) {
            intent.putExtra("KEY_userKey", userKey);
            // Passed as an int; NewRequestFlActivity3 reads it with getIntExtra under the same
            // key, and uses the service name as its first tab label.
            intent.putExtra("KEY_serviceId", v.getId());
            intent.putExtra("KEY_serviceName", serviceName);
            startActivity(intent);
        }
    }

    /** An e-card service's icon (its view id is the service id, item_row_epin). */
    public void onClickEpin(View v) {
        // Uses its own keys (strServiceId as text, strServiceName) and passes no user key.
        Intent intent = new Intent(this, EPinActivity.class);
        intent.putExtra("strServiceId", String.valueOf(v.getId()));
        // The name is read from the epin_name view beside the tapped icon in the same parent.
        intent.putExtra("strServiceName", ((TextView) ((View) v.getParent()).findViewById(R.id.epin_name)).getText().toString());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_second, menu);
        return true;
    }

    /**
     * Each id is checked in turn; at most one matches. Logout clears the task so Back cannot
     * return here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        if (item.getItemId() == R.id.action_logout) {
            intent = new Intent(SecondActivity.this, FakeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (item.getItemId() == R.id.action_printer) {
            intent = new Intent(SecondActivity.this, PrinterActivity.class);
        }
        if (item.getItemId() == R.id.action_complain) {
            intent = new Intent(SecondActivity.this, ComplainActivity.class);
        }
        if (item.getItemId() == R.id.action_bank_report) {
            intent = new Intent(SecondActivity.this, ReportBankPaymentActivity.class);
        }
        if (item.getItemId() == R.id.action_pin) {
            intent = new Intent(SecondActivity.this, PinActivity.class);
        }
        if (item.getItemId() == R.id.action_notice) {
            intent = new Intent(SecondActivity.this, AllNoticeActivity.class);
        }
        if (item.getItemId() == R.id.action_offers) {
            intent = new Intent(SecondActivity.this, OffersViewActivity.class);
        }
        if (intent == null) {
            return super.onOptionsItemSelected(item);
        }
        // Every screen opened from the options menu, logout included, gets the user key.
        intent.putExtra("KEY_userKey", userKey);
        startActivity(intent);
        return true;
    }
}
