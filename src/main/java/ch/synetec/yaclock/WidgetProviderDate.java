/*
 * Renders a home-screen widget showing today's date as four digit images, day-month or month-day
 * per instance. Every update or received broadcast goes through updateAppWidget, which reads that
 * instance's preferences, has loadConfig fill the shared mDigits table with drawable IDs for the
 * chosen image set, then maps each date digit to an image. The first update in a process also
 * starts a repeating one-second alarm that broadcasts a redraw request. onDisabled cancels that
 * alarm and clears mAlarmManager, so a later update schedules it again.
 */
package ch.synetec.yaclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WidgetProviderDate extends AppWidgetProvider {
	
	/**
	 * Non-null once the alarm is scheduled; updateAppWidget uses it as its only test for whether
	 * scheduling is still needed.
	 */
	private static AlarmManager mAlarmManager;
	private static PendingIntent mPendingIntent;
	private static Intent mIntent;
	/**
	 * Drawable IDs indexed by digit value, shared by all instances and overwritten by loadConfig
	 * before each render.
	 */
	private static int[] mDigits = new int[11];
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Redraws every instance of this provider for any broadcast it gets, after the base class
	 * dispatches standard widget actions, so an update action draws each widget twice.
	 */
	public void onReceive(Context context, Intent intent){
		super.onReceive(context, intent);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProviderDate.class.getName());
	    int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);	 
	    for (int appWidgetId : appWidgetIds) {
	     updateAppWidget(context, manager, appWidgetId);	   
	    }
	}
	
	public static void loadConfig(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int auswahl, String imageauswahl) {
		String[] auswahlCode = context.getResources().getStringArray(R.array.auswahlCode);
		// Position of the chosen image set in auswahlCode; the drawable names are built from the
		// entry at that position.
		int indexOf = Arrays.asList(auswahlCode).indexOf(imageauswahl);
		int pos = 0;
		// Loads the names "<code>_0" through "<code>_10"; pos, not i, drives the suffix.
		// getIdentifier yields 0 for a name with no matching drawable.
		for (int i = 1; i <= 11; i++) {
			String auswahlCodeString = auswahlCode[indexOf]+"_"+pos;
			int id=context.getResources()
					   .getIdentifier(auswahlCodeString, "drawable", context.getPackageName());
			mDigits[pos] = id;
			pos++;
		}
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Schedule the repeating update broadcast once per process
		if (mAlarmManager == null) {                
			mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("ch.synetec.yaclock.SECONDS_UPDATE");
			// Request code 0 and this action must match onDisabled so its cancel finds this alarm.
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			// Start time 0 lies in the past, so the first broadcast fires right away and then
			// about every second.
			mAlarmManager.setRepeating(AlarmManager.RTC, 0, 1000, mPendingIntent);    
		}
		// Keys carry the widget ID so each instance keeps its own settings. Defaults are image set
		// "sunrise", color 0 (fully transparent) and format 1 (day first). Only formats 1 and 2
		// draw; any other value leaves the widget unchanged.
		SharedPreferences prefs=context.getSharedPreferences("prefs", Context.MODE_PRIVATE);	 
		int auswahl=prefs.getInt("date"+appWidgetId, 0);
		String imageauswahl=prefs.getString("imageauswahl"+appWidgetId, "sunrise");
		int color=prefs.getInt("color"+appWidgetId, 0);
		int dateformat=prefs.getInt("dateformat"+appWidgetId, 1);

		if (dateformat==1) {
			SimpleDateFormat dateStyle = new SimpleDateFormat("ddMM");
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.maindate);
			Intent configIntent = new Intent(context, ConfigureDateGridView.class);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Using appWidgetId as the request code keeps one PendingIntent per widget, and
			// FLAG_UPDATE_CURRENT refreshes its extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.digit_one, pendingIntent);
			rv.setOnClickPendingIntent(R.id.digit_two, pendingIntent);
			rv.setOnClickPendingIntent(R.id.dp_one, pendingIntent);
			
			Intent intentCalendar = new Intent(); 
	        ComponentName cn = new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity");
	        intentCalendar.setComponent(cn);
			// Fixed request code 1 means all instances share one calendar PendingIntent.
			PendingIntent pendingIntentCalendar = PendingIntent.getActivity(context, 1, intentCalendar, 0);
			
			rv.setOnClickPendingIntent(R.id.digit_three, pendingIntentCalendar);
			rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentCalendar);
			
			Date date = new Date(); 		
			// Always four zero-padded digits: 7 March gives "0703", so one=0, two=7, three=0,
			// four=3, each indexing mDigits directly.
			String actualTime = dateStyle.format(date);
			int one = Integer.parseInt(actualTime.charAt(0)+"");
			int two = Integer.parseInt(actualTime.charAt(1)+"");
			int three = Integer.parseInt(actualTime.charAt(2)+"");
			int four = Integer.parseInt(actualTime.charAt(3)+"");
			
			// Must run before the lookups below, since mDigits may still hold another instance's
			// image set.
			loadConfig(context, appWidgetManager, appWidgetId, auswahl, imageauswahl);

			rv.setImageViewResource(R.id.digit_one, mDigits[one]);
			rv.setImageViewResource(R.id.digit_two, mDigits[two]);
			rv.setImageViewResource(R.id.digit_three, mDigits[three]);
			rv.setImageViewResource(R.id.digit_four, mDigits[four]);
			rv.setInt(R.id.maindate, "setBackgroundColor", color);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		
		
		if (dateformat==2) {
			// 7 March gives "0307". The click targets stay on the same views, so here tapping the
			// month opens settings and tapping the day opens the calendar.
			SimpleDateFormat dateStyle = new SimpleDateFormat("MMdd");
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.maindate);
			Intent configIntent = new Intent(context, ConfigureDateGridView.class);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.digit_one, pendingIntent);
			rv.setOnClickPendingIntent(R.id.digit_two, pendingIntent);
			rv.setOnClickPendingIntent(R.id.dp_one, pendingIntent);
			
			Intent intentCalendar = new Intent(); 
	        ComponentName cn = new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity");
	        intentCalendar.setComponent(cn);
			PendingIntent pendingIntentCalendar = PendingIntent.getActivity(context, 1, intentCalendar, 0);
			
			rv.setOnClickPendingIntent(R.id.digit_three, pendingIntentCalendar);
			rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentCalendar);
			
			Date date = new Date(); 		
			String actualTime = dateStyle.format(date);
			int one = Integer.parseInt(actualTime.charAt(0)+"");
			int two = Integer.parseInt(actualTime.charAt(1)+"");
			int three = Integer.parseInt(actualTime.charAt(2)+"");
			int four = Integer.parseInt(actualTime.charAt(3)+"");
			
			loadConfig(context, appWidgetManager, appWidgetId, auswahl, imageauswahl);

			rv.setImageViewResource(R.id.digit_one, mDigits[one]);
			rv.setImageViewResource(R.id.digit_two, mDigits[two]);
			rv.setImageViewResource(R.id.digit_three, mDigits[three]);
			rv.setImageViewResource(R.id.digit_four, mDigits[four]);
			rv.setInt(R.id.maindate, "setBackgroundColor", color);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		
		

	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds an intent equal to the scheduled one, so cancel matches it even in a new
		// process where the static fields are empty.
		mIntent  = new Intent();
		mIntent.setAction("ch.synetec.yaclock.SECONDS_UPDATE");
		mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        alarmManager.cancel(mPendingIntent);
        mAlarmManager = null;
	}	
}
