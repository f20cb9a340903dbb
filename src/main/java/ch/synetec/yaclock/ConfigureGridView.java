/*
 * Gathers the settings for one clock widget and saves them when the seconds question is answered.
 * onCreate reads the stored set and color for the widget id and records a cancel result first. It
 * then waits for a grid tap, which opens two dialogs. end() writes all four keys in one commit,
 * replaces the result with RESULT_OK, redraws the widget through WidgetProvider.updateAppWidget
 * and finishes. The color comes from the colorselected field as it stands when end() runs, so a
 * color must be picked before the seconds question is answered.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.Arrays;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Configuration screen of the clock widget whose id arrives in the launch intent: the image set
 * from the grid, then seconds or not (style 2 or 1) and optionally a color, stored for that id
 * under the keys that WidgetProvider reads.
 */
public class ConfigureGridView extends Activity {
	/**
	 * Held so the anonymous listeners below can pass the activity as a Context, where `this` would
	 * be the listener.
	 */
	private Context self = this;

	private int appWidgetId;
	/**
	 * Always overwritten by the seconds dialog before end() runs: 2 for yes, 1 for no.
	 */
	private int style = 2;
	/**
	 * Color.BLUE when the widget has no stored color; used only as the picker's starting color.
	 */
	private int color;
	/**
	 * Stays 0 unless the picker's OK is pressed during this visit, and end() stores it as it is,
	 * so a visit without a pick saves color 0.
	 */
	private int colorselected;
	/**
	 * The code of the tapped cell, which end() stores under the imageauswahl key.
	 */
	private String imageauswahl;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.configuregridview);

		// INVALID_APPWIDGET_ID when the intent carries no id.
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// "antique" when nothing is stored for this id yet.
		String imageauswahlId = prefs.getString("imageauswahl" + appWidgetId, "antique");
		color = prefs.getInt("color" + appWidgetId, Color.BLUE);
		String[] auswahlCode = getResources().getStringArray(R.array.auswahlCode);
		// -1 when the stored code is not in auswahlCode.
		int auswahlID = Arrays.asList(auswahlCode).indexOf(imageauswahlId);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.smoothScrollToPosition(auswahlID);

		// Leaving the screen without end() reports a cancel for this widget to the host.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// The cancel result is already set, so the host receives RESULT_CANCELED when the screen
		// closes here.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The set code is read from the tapped view's tag, not from position.
				imageauswahl = (String) v.getTag();

				// Either answer ends the screen through end(), so this dialog must be answered
				// last.
				new AlertDialog.Builder(self)
					.setTitle(getResources().getString(R.string.seconds))
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{style = 2; end(appWidgetId, style, imageauswahl);}})
					.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{style = 1; end(appWidgetId, style, imageauswahl);}})
					.show();

				// Shown last, so it lies over the seconds question and is answered first.
				new AlertDialog.Builder(self)
					.setTitle(getResources().getString(R.string.color))
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						// Yes opens the picker, while No leaves colorselected unchanged.
						public void onClick(DialogInterface dialog, int which)
						{colorpicker();}})
					.setNegativeButton(getResources().getString(R.string.no), null)
					.show();
			}
		});
	}

	/**
	 * The parameters shadow the fields of the same name. commit() writes synchronously, so the
	 * prefs already hold the new values when updateAppWidget reads them.
	 */
	public void end(int appWidgetId, int style, String imageauswahl) {
		SharedPreferences.Editor edit = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		// The stored value is the widget id itself.
		edit.putInt("clock" + appWidgetId, appWidgetId);
		edit.putString("imageauswahl" + appWidgetId, imageauswahl);
		edit.putInt("style" + appWidgetId, style);
		edit.putInt("color" + appWidgetId, colorselected);
		edit.commit();
		Toast.makeText(this, "...have Fun! :-)", Toast.LENGTH_LONG).show();

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Replaces the RESULT_CANCELED set in onCreate.
		setResult(RESULT_OK, resultValue);
		// Redraws at once, so the widget shows the new choice without waiting for the next update.
		WidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
		finish();
	}

	public void colorpicker() {
		// The stored color only seeds the picker; 0 starts it at opaque blue.
		if (color == 0) color = Color.BLUE;
		new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// This parameter shadows the field, so only colorselected changes and the seed
				// color stays as it was.
				colorselected = color;
			}
			// Cancel leaves colorselected as it was, which is 0 unless an earlier OK set it.
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		}).show();
	}
}
