/*
 * Lists every notice stored in the local database and lets the user delete them all. onCreate
 * reads brand and lock state from "MyPref", stores the intent's user key in the static
 * currentUserKey, and builds the tabs and toolbar. It then posts a task that copies the notice
 * cursor into five parallel lists, combines them into Notice objects and refreshes the adapter, or
 * shows the empty message. It also cancels all of the app's shown notifications. The delete menu
 * appears only when notices exist; confirming it clears the table and restarts at SecondActivity.
 */
package plus.sbs.MtelRecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import androidx.core.app.NotificationManagerCompat;

public class AllNoticeActivity extends AppCompatActivity {

    private ArrayList<Notice> notices;
    private String[] noticeTitles, noticeBodies, noticeDates, noticeTypes, noticeCodes;
    private LocalDatabase noticeDatabase;
    /**
     * Public and static, so one value is shared across instances and readable from other classes;
     * each onCreate overwrites it with its own intent's key.
     */
    public static String currentUserKey;
    private String brand;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private int lockState;
    private ConnectionChecker connectionChecker;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    /**
     * These five lists are filled in cursor order, so index i in each belongs to the same row;
     * building Notice objects by a shared index depends on this.
     */
    private List<String> titleList = new ArrayList<>();
    private List<String> bodyList = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();
    private List<String> typeList = new ArrayList<>();
    private List<String> codeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);

        // Check Internet Connection
        connectionChecker = new ConnectionChecker(getApplicationContext());
        // The returned state is discarded, so nothing on this screen depends on connectivity.
        connectionChecker.isConnected();

        noticeDatabase = new LocalDatabase(AllNoticeActivity.this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // TabHost

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1

        TabHost.TabSpec spec = host.newTabSpec("All Notice");
        spec.setContent(R.id.tab1);
        spec.setIndicator("All Notice");
        host.addTab(spec);

        //Tab 2

        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // Get saved Shared Preferences Data

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        lockState = pref.getInt("KEY_lock", 0);

        //Get passing key from intent
        Intent intent = getIntent();
        currentUserKey = intent.getStringExtra("KEY_userKey");

        // Find the ToolBar in the layout
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        // Now Customize the toolBar
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        imageView.setImageResource(lockState == 1 ? R.drawable.secure : R.drawable.no_security);
        // Show home icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllNoticeActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", currentUserKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Set up menu
        new HomeMenu(AllNoticeActivity.this, currentUserKey);

        //Initial Views
        emptyView = findViewById(R.id.tv_no_notice);
        notices = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view_all_notice);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        noticeAdapter = new NoticeAdapter(this, notices, recyclerView);
        recyclerView.setAdapter(noticeAdapter);
        // Posting queues the database read on the UI thread to run after onCreate returns. The
        // read itself still happens on the main thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = noticeDatabase.getNotices();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The cursor columns are read by position: 1 date, 2 title, 3 body, 4
                        // type, 5 code. Column 0 is not read.
                        String title = cursor.getString(2);
                        String body = cursor.getString(3);
                        String date = cursor.getString(1);
                        String type = cursor.getString(4);
                        String code = cursor.getString(5);
                        titleList.add(title);
                        bodyList.add(body);
                        dateList.add(date);
                        typeList.add(type);
                        codeList.add(code);
                    }
                    // With three rows, for example, each array has length 3 and the loop builds
                    // Notices 0, 1 and 2 from matching indexes.
                    noticeTitles = titleList.toArray(new String[titleList.size()]);
                    noticeBodies = bodyList.toArray(new String[bodyList.size()]);
                    noticeDates = dateList.toArray(new String[dateList.size()]);
                    noticeTypes = typeList.toArray(new String[typeList.size()]);
                    noticeCodes = codeList.toArray(new String[codeList.size()]);
                    for (int i = 0; i < noticeTitles.length; i++) {
                        notices.add(new Notice(
                                noticeTitles[i],
                                noticeBodies[i],
                                noticeDates[i],
                                noticeTypes[i],
                                noticeCodes[i]));
                    }
                    // The adapter holds the same notices list that was just filled, so a refresh
                    // is enough to show the rows.
                    noticeAdapter.notifyDataSetChanged();
                } else {
                    // The empty message is shown only when the table has no rows; otherwise it
                    // keeps its layout visibility.
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Closed in both branches once the rows have been copied out.
                cursor.close();
            }
        });

        // Notice Manager
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AllNoticeActivity.this);
        // Runs on every opening of the screen and removes all of this app's notifications, not
        // only the notice ones.
        notificationManager.cancelAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Cursor cursor = noticeDatabase.getNotices();
        if (cursor.getCount() > 0) {
            getMenuInflater().inflate(R.menu.menu_all_notice, menu);
        }
        cursor.close();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        if (menuItem.getItemId() == R.id.action_delete_all_notice) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete all notice");
            builder.setMessage("Are you sure? You want to Delete all notice?");
            builder.setCancelable(false);
            // The positive button is labelled No and only dismisses; the negative button, labelled
            // Yes, performs the deletion.
            builder.setPositiveButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // After clearing, the task is reset into SecondActivity, so this list
                            // is not shown again with removed rows.
                            noticeDatabase.clearNotices();
                            Intent intent = new Intent(AllNoticeActivity.this, SecondActivity.class);
                            intent.putExtra("KEY_userKey", currentUserKey);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Items other than delete fall through to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }
}
