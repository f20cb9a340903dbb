/*
 * Lets the user configure one home-screen widget instance: a grid shows one preview per clock
 * design, and tapping a design opens a date-order question and a color question. The widget id
 * comes from the launch intent, and a canceled result is set first so that leaving early reports
 * no configuration. Choosing a date order calls end, which writes the design, the date order and
 * the picked color to the "prefs" file under keys suffixed with the widget id. It then returns an
 * OK result and redraws the widget through WidgetProviderDate. The color picker only fills
 * colorselected, so a color is stored only if it is confirmed before a date button is pressed.
 */
package ch.synetec.yaclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.Arrays;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ConfigureDateGridView extends Activity {
	/**
	 * Kept so the anonymous listeners can hand the activity to AlertDialog.Builder, where a bare
	 * this would mean the listener.
	 */
	private Context self = this;

	private int appWidgetId;
	/**
	 * Date order passed to end: 1 for the ddmm button, 2 for the mmdd button.
	 */
	private int dateformat = 1;
	/**
	 * Starting color for the picker, loaded from the widget's saved color; colorselected holds
	 * what end stores.
	 */
	private int color;
	private int colorselected;
	private String imageauswahl;
	/**
	 * Tracks window focus so onStop can decide whether to close the activity.
	 */
	private boolean isInFocus = false;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.configuregridview);

		Intent launchIntent = getIntent();
		// A launch without the extra ends at the check below.
		appWidgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Falls back to the "antique" design when this widget has no saved choice, as at first
		// setup.
		String imageauswahlId = prefs.getString("imageauswahl" + appWidgetId, "antique");
		color =prefs.getInt("color"+ appWidgetId, Color.BLUE);
		String[] auswahlCode = getResources().getStringArray(R.array.auswahlCode);
		// Grid position of the saved design, used to scroll it into view; indexOf gives -1 when
		// the saved code is not in auswahlCode.
		int auswahlID = Arrays.asList(auswahlCode).indexOf(imageauswahlId);

		// gridview
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.smoothScrollToPosition(auswahlID);

		// cancel Result
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Set before any choice, so backing out, or the early finish below, reports the setup as
		// canceled to the host.
		setResult(RESULT_CANCELED, cancelResultValue);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

		// GridView click event
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The tag set by ImageAdapter is the design code from auswahlCode for the tapped
				// cell.
				imageauswahl = (String) v.getTag();
				 
				 new AlertDialog.Builder(self)
					.setTitle(getBaseContext().getResources().getString(R.string.date))
					.setPositiveButton(getBaseContext().getResources().getString(R.string.ddmm), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{dateformat=1;end(appWidgetId,dateformat,imageauswahl);}})
						.setNegativeButton(getBaseContext().getResources().getString(R.string.mmdd), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{dateformat=2;end(appWidgetId,dateformat,imageauswahl);}})
							.show();

						// Shown after the date dialog, so this one sits on top and is answered
						// first. The date dialog's buttons call end, which finishes the activity,
						// so the color has to be picked before the date order.
						new AlertDialog.Builder(self)
							.setTitle(getBaseContext().getResources().getString(R.string.color))
							.setPositiveButton(getBaseContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{colorpicker();
								}})
							.setNegativeButton(getBaseContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
								}})
							.show();

			}
		});
	}
	
	/**
	 * Saves the choice and completes configuration. colorselected is stored as the color, so 0 is
	 * written when the picker was never confirmed. RESULT_OK replaces the canceled result set in
	 * onCreate, and the widget is redrawn before finish so it shows the new design at once.
	 */
	public void end(	int appWidgetId ,int dateformat, String imageauswahl){
		Context context = ConfigureDateGridView.this;
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("date" + appWidgetId, appWidgetId);
		edit.putString("imageauswahl" + appWidgetId, imageauswahl);
		edit.putInt("dateformat" + appWidgetId, dateformat);
		edit.putInt("color" + appWidgetId, colorselected);
		edit.commit();
		Toast.makeText(this, "...have Fun! :-)", Toast.LENGTH_LONG).show();

		// send result
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		WidgetProviderDate.updateAppWidget(context, appWidgetManager, appWidgetId);
		finish();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Feedback opens a mail chooser, spenden opens a donation page and website opens the site
		// in the browser; other items fall through to the default handling.
		switch (item.getItemId()) {
		case R.id.feedback:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback Yacklock digital clock widget");
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			return true;
		case R.id.spenden:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
			startActivity(browserIntent);
			return true;
		case R.id.website:
			Uri uri = Uri.parse("http://www.clockmaker.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens the color picker; only OK changes colorselected, and cancel leaves it as it was.
	 */
	public void colorpicker() {
		// A color of 0 is replaced with opaque blue as the starting value.
		// color only seeds the picker; the chosen value goes to colorselected.
		if (color == 0)color=Color.BLUE;
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				colorselected =color;
			}
			public void onCancel(AmbilWarnaDialog dialog) {
				//user cancelled
			}
		});
		dialog.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		isInFocus = hasFocus;
	}
		  
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishes only when the window had lost focus before stopping; the host then receives
		// whichever result was set last.
		if(!isInFocus)finish();
	}
	
}
