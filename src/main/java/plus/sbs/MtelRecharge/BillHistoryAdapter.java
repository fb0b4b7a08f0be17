/*
 * Shows a paged bill-payment history in a RecyclerView, with real rows for items and a progress
 * row for null entries, and lets the user open a row's details to print or share a receipt. The
 * constructor adds a scroll listener that asks the LoadMoreListener for more data once the last
 * visible row is within five of the end. It stays quiet until resetLoading is called. The
 * constructor also reads branding and operator text from shared preferences and starts a
 * background task that tries to open a socket to a saved, already bonded Bluetooth printer.
 * Tapping a row copies that item's fields into its holder and shows a details dialog, whose print
 * and send buttons read those copied fields.
 */
package plus.sbs.MtelRecharge;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * Uses two view types: 1 for a BillHistoryItem row and 0 for a null placeholder that shows a
 * progress bar.
 */
public class BillHistoryAdapter extends RecyclerView.Adapter {

	private Context context;
	private SharedPreferences preferences;

	/**
	 * Distance from the end at which paging starts; with 40 items, onLoadMore fires once the last
	 * visible position reaches 35, since 40 <= 35 + 5.
	 */
	private int loadMoreThreshold = 5;
	/**
	 * Both are refreshed from the layout manager on every scroll event and read only by the paging
	 * check.
	 */
	private int totalItemCount, lastVisibleItem;
	/**
	 * Set when a page is requested and cleared only by resetLoading, so further scrolling does not
	 * repeat the request while that page is loading.
	 */
	private boolean isLoading;
	private LoadMoreListener loadMoreListener;

	/**
	 * The constructor replaces this with the caller's list reference, so the caller and the
	 * adapter share one list; a null entry marks where the progress row goes.
	 */
	private ArrayList<BillHistoryItem> items = new ArrayList<>();

	// bluetooth
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Set by the background connect task; outputStream stays null when no saved printer matches,
	 * Bluetooth is off or absent, or connecting fails, and printReceipt checks it before writing.
	 */
	private BluetoothSocket bluetoothSocket;
	private BluetoothDevice bluetoothDevice;
	private OutputStream outputStream;

	/**
	 * Read once from preferences in the constructor and used in the receipt header; missing keys
	 * leave them as empty strings.
	 */
	private String brandName = "", address = "", operatorName = "";
	private String prefsName = "MyPref";
	/**
	 * Cached bill images are looked up here by name as lower-case .png files in the app's external
	 * data folder.
	 */
	private String imageDirectory;

	// constructor
	public BillHistoryAdapter(Context context, ArrayList<BillHistoryItem> items, RecyclerView recyclerView){
		this.context = context;
		this.items = items;

		// directory of the cached images
		imageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+context.getPackageName()+"/images";

		// The paging listener needs findLastVisibleItemPosition, so it is attached only for a
		// LinearLayoutManager or a subclass; with any other layout manager no load-more requests
		// are made.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					// Recomputed on each scroll so the check below uses the current item count,
					// which grows as pages are appended.
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// With 20 items, scrolling until position 15 is visible gives 20 <= 15 + 5, so
					// a page is requested; at position 14 it is not.
					if (!isLoading && totalItemCount <= lastVisibleItem + loadMoreThreshold){
						if (loadMoreListener != null){
							loadMoreListener.onLoadMore();
						}
						// Set even when no listener is registered, so no further request is made
						// from scrolling until resetLoading is called.
						isLoading = true;
					}
				}
			});
		}

		// shared
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// An empty address is later skipped on the receipt by isValidText, while brandName is
		// printed as stored.
		brandName = preferences.getString("KEY_server_brand", "");
		address = preferences.getString("KEY_address", "");
		operatorName = preferences.getString("KEY_fullName", "");

		// Runs on a background thread because BluetoothSocket.connect blocks; the adapter works
		// before it finishes, and printing in the meantime shows the set-printer toast.
		new PrinterConnectTask().execute();
	}

	/**
	 * Does nothing unless both printer_id and printer_name were saved earlier.
	 */
	private void connectSavedPrinter(){
		// check printer id and printer name is exist
		if (preferences.contains("printer_id") && preferences.contains("printer_name")){
			String id = preferences.getString("printer_id", "");
			String name = preferences.getString("printer_name", "");

			// initialize
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on a device without Bluetooth, and a disabled adapter
			// cannot connect, so both cases skip the connection.
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
				connectBondedPrinter(id, name);
			}
		}
	}

	// task
	private final class PrinterConnectTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {

			// The returned string is unused, because onPostExecute does nothing.
			connectSavedPrinter();

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}


	// check string
	private boolean isValidText(String text) {
		// Returns false for null, blank or whitespace-only text and for the literal "null"; " N/A"
		// passes, so callers add their own N/A check.
		return text != null && !text.trim().isEmpty() && text.trim().length() > 0 && !text.equals("null") ;
	}

	private void connectSocket(BluetoothDevice device){
		// connect bluetooth device
		try {
			// Uses a fixed service UUID. Any failure while creating the socket, connecting or
			// getting the stream leaves outputStream null, so printReceipt falls back to its
			// toast.
			bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
			bluetoothSocket.connect();

			outputStream = bluetoothSocket.getOutputStream();
		}catch (Exception e){
			outputStream = null;
		}
	}

	private void connectBondedPrinter(String id, String name) {

		try {
			// An exception anywhere in the lookup ends the search quietly and makes no connection.
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					// The device's string form is its hardware address, which is compared with the
					// saved id, and the name must match as well. The first device that matches is
					// connected, and the loop then stops.
					if (String.valueOf(device).equals(id) && device.getName().equals(name)){
						bluetoothDevice = device;
						connectSocket(bluetoothDevice);

						break;
					}
				}
			}
		} catch (Exception exception) {

		}
	}

	/**
	 * The owner calls this after a page has been added, so the scroll listener can request the
	 * next one.
	 */
	public void resetLoading(){
		isLoading = false;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items !=null ? items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Null entries get type 0, the progress row, and onCreateViewHolder inflates a bill row
		// only for type 1.
		return  items.get(position) != null ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Holder types follow getItemViewType, so any holder that is not a bill row is a
		// ProgressViewHolder.
		if (holder instanceof BillViewHolder){
			BillHistoryItem billHistoryItem = items.get(position);
			String title = billHistoryItem.getProviderName();
			String amount = billHistoryItem.getAmount();
			String cost = billHistoryItem.getCost();
			String bal = billHistoryItem.getBalance();
			String tid = billHistoryItem.getTrxId();
			int status = billHistoryItem.getStatusCode();
			String time = billHistoryItem.getCreatedTime();
			String imageName  = billHistoryItem.getImageName();

			BillViewHolder viewHolder = (BillViewHolder) holder;
			viewHolder.titleView.setText(title);
			viewHolder.amountView.setText(amount);
			viewHolder.costView.setText(cost);
			viewHolder.balanceView.setText(bal);

			// Status codes map to labels: 0 pending, 1 process, 2 failed, 3 and 5 cancel, 4
			// complete. Codes 0 and 1 hide the transaction id, and any other code changes none of
			// these views.
			if (status == 0){
				viewHolder.trxIdView.setVisibility(View.GONE);

				viewHolder.timeView.setText(time);
				viewHolder.statusView.setText("PENDING");
				viewHolder.statusView.setTextSize(10);
				viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.pending_color));

			}
			if (status==1){
				viewHolder.trxIdView.setVisibility(View.GONE);

				viewHolder.timeView.setText(time);
				viewHolder.statusView.setText("Process");
				viewHolder.statusView.setTextSize(10);
				viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
			}
			if (status==2){
				viewHolder.trxIdView.setVisibility(View.VISIBLE);
				viewHolder.trxIdView.setText(tid);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(time);
				viewHolder.statusView.setText("Failed");
				viewHolder.statusView.setTextSize(10);
				viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
			}
			if (status == 3 ||status == 5){
				viewHolder.trxIdView.setVisibility(View.VISIBLE);
				viewHolder.trxIdView.setText(tid);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(time);
				viewHolder.statusView.setText("Cancel");
				viewHolder.statusView.setTextSize(10);
				viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
			}
			if (status == 4){
				viewHolder.trxIdView.setVisibility(View.VISIBLE);
				viewHolder.trxIdView.setText(tid);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(time);
				viewHolder.statusView.setText("Complete");
				// Completed rows use an 11sp label, against 10sp for the other states.
				viewHolder.statusView.setTextSize(11);
				viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
			}

			// load image
			if (isValidText(imageName)){
				// clean image name
				imageName = imageName.toLowerCase().replaceAll(" ", "");
				// For example, an image name "City Water" becomes "citywater" and is looked up as
				// citywater.png in imageDirectory.
				String imagePath = imageDirectory + "/" + imageName + ".png";

				if (new File(imagePath).exists()){
					// image exist
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					viewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
					viewHolder.billImage.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
					viewHolder.billImage.setImageBitmap(bitmap);
				}else {
					// image doesn't exist
					String name = billHistoryItem.getImageName().replaceAll(" ", "");
					// The fallback label uses the raw name with spaces removed but case kept, cut
					// to at most three characters; "City Water" gives "Cit", and "AB" stays "AB".
					name = name.substring(0, Math.min(3, name.length()));

					// build a letter drawable from the name
					TextDrawable.IConfigBuilder drawableBuilder = TextDrawable.builder().beginConfig();
					drawableBuilder.textColor(Color.WHITE);
					drawableBuilder.useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
					drawableBuilder.bold();

					// The rectangle has a transparent fill, so the billpay_color background set
					// below shows behind the white text.
					TextDrawable textDrawable = drawableBuilder.endConfig().buildRect(name, Color.TRANSPARENT);

					viewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
					viewHolder.billImage.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
					viewHolder.billImage.setImageDrawable(textDrawable);
				}
			}else {
				// no image name: an empty image, as a new row has
				viewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
				viewHolder.billImage.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
				// Clearing the drawable and the backgrounds matters because holders are recycled,
				// and a previous row's image or letters would otherwise stay.
				viewHolder.billImage.setImageDrawable(null);
			}

			// Stored for the click listener, which reads the item when the row is tapped.
			viewHolder.billItem = billHistoryItem;

		}else {
			((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder;
		// Any view type other than 1 inflates the progress layout.
		if (viewType == 1){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bill_history, parent, false);
			viewHolder = new BillViewHolder(view);
		}else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
			viewHolder = new ProgressViewHolder(view);
		}

		return viewHolder;
	}

	// view holder
	public class BillViewHolder extends RecyclerView.ViewHolder{

		public LinearLayout imageLayout;
		public ImageView billImage;
		public TextView amountView, costView, titleView, balanceView, trxIdView, timeView, statusView;

		/**
		 * Set on each bind. The click handler copies this item's fields into the strings below,
		 * and printReceipt and shareReceipt read only those copies, so they hold data only after a
		 * row was tapped.
		 */
		public BillHistoryItem billItem;
		public String referId = "";
		public String posId = "";
		public String senderName = "";
		public String providerName = "";
		public String areaName = "";
		public String accountName = "";
		public String accountId = "";
		public String amount = "";
		public String cost = "";
		public String trxId = "";
		public String billNo = "";
		public String updateTime = "";
		public String ipAddress = "";

		public int statusCode = 0;


		// constructor
		public BillViewHolder(View itemView) {
			super(itemView);

			imageLayout = itemView.findViewById(R.id.image_layout);
			billImage = itemView.findViewById(R.id.image_bill_history);

			titleView = itemView.findViewById(R.id.tv_bill_title);
			amountView = itemView.findViewById(R.id.tv_bill_amount);
			costView = itemView.findViewById(R.id.tv_bill_cost);
			balanceView = itemView.findViewById(R.id.tv_bill_bal);
			trxIdView = itemView.findViewById(R.id.tv_bill_tId);
			timeView = itemView.findViewById(R.id.tv_bill_time);
			statusView = itemView.findViewById(R.id.tv_bill_status);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The fields are copied first, so the dialog, the printout and the shared text
					// all come from one snapshot of the tapped row.
					referId = billItem.getReferId();
					posId = billItem.getPosId();
					senderName = billItem.getSenderName();
					providerName = billItem.getProviderName();
					areaName = billItem.getAreaName();
					accountName = billItem.getAccountName();
					accountId = billItem.getAccountId();
					amount = billItem.getAmount();
					cost = billItem.getCost();
					trxId = billItem.getTrxId();
					billNo = billItem.getBillNo();
					updateTime = billItem.getUpdateTime();
					ipAddress = billItem.getIpAddress();
					statusCode = billItem.getStatusCode();

					// show dialog
					Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_details_bill);
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Back and outside touches do not close the dialog; each of the three buttons
					// dismisses it.
					dialog.setCancelable(false);
					dialog.show();

					// Applied after show(), these attributes replace the earlier full-screen size:
					// full width, with the height wrapping the content.
					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
					Window window = dialog.getWindow();
					layoutParams.copyFrom(window.getAttributes());
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; //  the dialog width
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // the dialog  height
					window.setAttributes(layoutParams);

					// define
					TextView senderView = dialog.findViewById(R.id.tv_sender);
					TextView provider = dialog.findViewById(R.id.tv_provider);
					TextView area = dialog.findViewById(R.id.tv_area);
					TextView accName = dialog.findViewById(R.id.tv_acc_name);
					TextView accId = dialog.findViewById(R.id.tv_acc_id);

					TextView amountView = dialog.findViewById(R.id.tv_bill_amount);
					TextView costView = dialog.findViewById(R.id.tv_bill_cost);
					TextView status = dialog.findViewById(R.id.tv_bill_status);
					TextView trxIdText = dialog.findViewById(R.id.tv_bill_tid);
					TextView billNoView = dialog.findViewById(R.id.tv_bill_no);
					TextView dateView = dialog.findViewById(R.id.tv_bill_date);
					TextView ip = dialog.findViewById(R.id.tv_bill_ip);

					Button close = dialog.findViewById(R.id.btn_close);
					Button print = dialog.findViewById(R.id.btn_print);
					Button send = dialog.findViewById(R.id.btn_send);

					// set value
					senderView.setText(senderName);
					provider.setText(providerName);
					area.setText(areaName);
					accName.setText(accountName);
					accId.setText(accountId);

					billNoView.setText(billNo);
					amountView.setText(amount);
					costView.setText(cost);
					trxIdText.setText(trxId);
					dateView.setText(updateTime);
					ip.setText(ipAddress);

					// Same code-to-label mapping as the list row, except that code 0 reads
					// "Pending" here and "PENDING" in the list.
					if (statusCode == 0){
						status.setText("Pending");
						status.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
					}
					if (statusCode==1){
						status.setText("Process");
						status.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
					}
					if (statusCode==2){
						status.setText("Failed");
						status.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
					}
					if (statusCode == 3 ||statusCode == 5){
						status.setText("Cancel");
						status.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
					}if (statusCode == 4){
						status.setText("Complete");
						status.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
					}

					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					print.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The dialog is dismissed first, so the printing toast appears over
							// the list.
							dialog.dismiss();

							printReceipt();
						}
					});

					send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();

							shareReceipt();
						}
					});

				}
			});

		}

		private void printReceipt(){
			// Writes only when a printer stream exists, and returns after the last line. If the
			// stream is null or any write throws, it falls through to the set-printer toast, which
			// can follow the printing toast.
			if (outputStream != null){
				Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();

				// The receipt shows the moment of printing as day/month/year with 12-hour time and
				// an AM/PM marker, not the bill's own time.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
				Date d = new Date();
				String currentTime = sdf.format(d);
				try {
					// Each line sends its alignment and font commands again before its text, and
					// the text goes out as bytes in the platform default charset.
					outputStream.write("\n".getBytes());
					outputStream.write(EscPosCommands.ALIGN_CENTER);
					outputStream.write(EscPosCommands.DOUBLE_WIDTH_MODE);
					outputStream.write(brandName.getBytes());
					outputStream.write("\n".getBytes());

					if (isValidText(address)){
						outputStream.write(EscPosCommands.ALIGN_CENTER);
						outputStream.write(EscPosCommands.FONT_B_MODE);
						outputStream.write(address.getBytes());
						outputStream.write("\n".getBytes());
					}

					// line
					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Date & Time: "+currentTime).getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("POS ID: "+posId).getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Operator Name: "+operatorName).getBytes());
					outputStream.write("\n".getBytes());

					// line
					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write("Details of BillPay".getBytes());
					outputStream.write("\n".getBytes());

					// line
					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(providerName.getBytes());
					outputStream.write("\n".getBytes());

					// Account name and bill number are left off when blank, the literal "null" or
					// containing N/A, and shareReceipt uses the same rule.
					if (isValidText(accountName)){
						if (!accountName.contains("N/A")){
							outputStream.write(EscPosCommands.ALIGN_LEFT);
							outputStream.write(EscPosCommands.FONT_B_MODE);
							outputStream.write(("Account Name: "+accountName).getBytes());
							outputStream.write("\n".getBytes());
						}
					}

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Account ID: "+accountId).getBytes());
					outputStream.write("\n".getBytes());

					if (isValidText(billNo)){
						if (!billNo.contains("N/A")){
							outputStream.write(EscPosCommands.ALIGN_LEFT);
							outputStream.write(EscPosCommands.FONT_B_MODE);
							outputStream.write(("Bill No: "+billNo).getBytes());
							outputStream.write("\n".getBytes());
						}
					}

					// price
					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Amount: " + amount).getBytes());
					outputStream.write("\n".getBytes());

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Refer ID: " + referId).getBytes());
					outputStream.write("\n".getBytes());

					//  trxId
					if (trxId.length() > 3) {
						outputStream.write(EscPosCommands.ALIGN_LEFT);
						outputStream.write(EscPosCommands.FONT_B_MODE);
						outputStream.write(("TRXID: " + trxId).getBytes());
						outputStream.write("\n".getBytes());
					}

					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write(("Update Time: " + updateTime).getBytes());
					outputStream.write("\n".getBytes());

					// line
					outputStream.write(EscPosCommands.ALIGN_LEFT);
					outputStream.write(EscPosCommands.FONT_B_MODE);
					outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
					outputStream.write("\n\n\n".getBytes());

					return;
				}catch (Exception e){

				}

			}
			// no printer connected, or writing to it failed
			Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Builds the receipt's bill fields with the same skip rules, leaving out the address,
		 * print time, POS ID, operator name and heading. It then hands the text to the system
		 * share chooser.
		 */
		private void shareReceipt(){
			StringBuilder order = new StringBuilder();
			order.append(brandName);
			order.append("\nProvider: "+providerName);

			if (isValidText(accountName)){
				if (!accountName.contains("N/A")){
					order.append("\nAccount Name: "+accountName);
				}
			}
			order.append("\nAccount ID: "+accountId);

			if (isValidText(billNo)){
				if (!billNo.contains("N/A")){
					order.append("\nBill No: "+billNo);
				}
			}
			order.append("\nAmount: " + amount);
			order.append("\nRefer ID: " + referId);

			if (trxId.length() > 3) {
				order.append("\nTRXID: " + trxId);
			}
			order.append("\nUpdate Time: " + updateTime);
			String text = order.toString();

			// share
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);

			// The chooser lists apps that accept plain text, and this call lets the user pick one
			// each time.
			context.startActivity(Intent.createChooser(intent, "Share"));
		}
	}


	/**
	 * Holder for null entries; onBindViewHolder only sets its bar to indeterminate.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;

		// constructor
		public ProgressViewHolder(View itemView) {
			super(itemView);

			progressBar = itemView.findViewById(R.id.progressBar1);
		}
	}

}
