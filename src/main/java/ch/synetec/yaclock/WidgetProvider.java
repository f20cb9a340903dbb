/*
 * Draws a digital clock widget from per-digit drawables and keeps it ticking. The first
 * updateAppWidget call sets a repeating one-second broadcast alarm, held in static fields shared
 * by every instance, and each received broadcast redraws all instances of this provider. Each
 * redraw reads the instance's design, background color and style from the "prefs" file and formats
 * the current time. It then maps each digit to the drawable "<design>_<digit>" and pushes the
 * RemoteViews. onDisabled cancels the alarm through a matching PendingIntent and clears
 * mAlarmManager so that a later update schedules it again.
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
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Static, so the alarm is created once per process and shared by all widget instances.
	 */
	private static Intent mIntent;
	private static PendingIntent mPendingIntent;
	private static AlarmManager mAlarmManager;
	/**
	 * Design code of the instance being drawn; it is overwritten on every updateAppWidget call.
	 */
	private static String imageauswahl;
	/**
	 * Drawable ids for the current design: indexes 0 to 9 are the digits and index 10 is the
	 * separator.
	 */
	private static int[] mDigits = new int[11];

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// loop through appWidgetIds
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive routes standard widget broadcasts such as updates to onUpdate. Every
		// broadcast, the one-second alarm included, then redraws all instances in the loop below.
		super.onReceive(context, intent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Looks up every placed instance of this provider, so one alarm tick refreshes each of
		// them.
		ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		// looping through appWidgetIds
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Redraws one instance and schedules the tick alarm on first use; a saved style other than 1
	 * or 2 draws nothing.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// if AlarmManager is null, start it for every second and wait for
		// the broadcast

		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("ch.synetec.yaclock.SECONDS_UPDATE");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			// RTC does not wake the device. The first trigger time 0 is already past, so the first
			// broadcast comes right away and then every 1000 ms.
			mAlarmManager.setRepeating(AlarmManager.RTC, 0L, 1000L, mPendingIntent);
		}

		// Load setup from Prefs
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		int clock = prefs.getInt("clock" + appWidgetId, 0);
		// Same key and default as the configuration screen, so an unconfigured instance shows
		// "antique".
		imageauswahl = prefs.getString("imageauswahl" + appWidgetId, "antique");
		int color = prefs.getInt("color" + appWidgetId, 0);
		// Style 1 shows hours and minutes; style 2, the default, also shows seconds.
		int style = prefs.getInt("style"+appWidgetId, 2);
		
		RemoteViews rv;
		
		if (style==1){
			SimpleDateFormat dateStyle = new SimpleDateFormat("HHmm");

				rv = new RemoteViews(context.getPackageName(), R.layout.main_m);
			
				Intent configIntent = new Intent(context, ConfigureGridView.class);
				configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// Request code appWidgetId keeps one PendingIntent per widget. With a shared
				// code, FLAG_UPDATE_CURRENT would overwrite the extra, and every widget would open
				// with the last id.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.digit_one, pendingIntent);
				rv.setOnClickPendingIntent(R.id.digit_two, pendingIntent);
				rv.setOnClickPendingIntent(R.id.dp_one, pendingIntent);
				// ACTION_SHOW_ALARMS exists from KitKat on, and older versions open the set-alarm
				// screen instead; either way the minute digits open the alarm clock.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			        Intent openClockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
			        PendingIntent pendingIntentClock = PendingIntent.getActivity(context, 0, openClockIntent, 0);
			        rv.setOnClickPendingIntent(R.id.digit_three, pendingIntentClock);
					rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentClock);
			    }else{
			        Intent openClockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
			        PendingIntent pendingIntentClock = PendingIntent.getActivity(context, 0, openClockIntent, 0);
			        rv.setOnClickPendingIntent(R.id.digit_three, pendingIntentClock);
					rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentClock);
			    }

				Date date = new Date();
				String actualTime = dateStyle.format(date);
				// E.g. 09:47 formats as "0947", giving one=0, two=9, three=4 and four=7; each
				// value indexes mDigits.
				int one = Integer.parseInt("" + actualTime.charAt(0));
				int two = Integer.parseInt("" + actualTime.charAt(1));
				int three =Integer.parseInt("" + actualTime.charAt(2));
				int four = Integer.parseInt("" + actualTime.charAt(3));
				
				
				int pos=0;
				// Runs 11 times with pos from 0 to 10, filling mDigits from "<design>_0" to
				// "<design>_10"; getIdentifier gives 0 for a missing drawable.
				for (int i = 1; i <= 11; i++) {
					String auswahlCodeString = imageauswahl + "_" + pos;
					int id = context.getResources().getIdentifier(auswahlCodeString, "drawable", context.getPackageName());
					mDigits[pos]=id;
					pos++;
				}

				rv.setImageViewResource(R.id.digit_one, mDigits[one]);
				rv.setImageViewResource(R.id.digit_two, mDigits[two]);
				rv.setImageViewResource(R.id.dp_one, mDigits[10]);
				rv.setImageViewResource(R.id.digit_three, mDigits[three]);
				rv.setImageViewResource(R.id.digit_four,mDigits[four]);
				
					// A color of 0, the default when none is saved, is fully transparent.
					rv.setInt(R.id.main_m, "setBackgroundColor", color);
				appWidgetManager.updateAppWidget(appWidgetId, rv);
			
		}
		if (style==2){
			SimpleDateFormat dateStyle = new SimpleDateFormat("HHmmss");
		
		
		
			rv = new RemoteViews(context.getPackageName(), R.layout.main_s);
		
			Intent configIntent = new Intent(context, ConfigureGridView.class);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// In style 2 the hour digits, the first separator and the minute tens open
			// configuration, and the rest open the alarm clock.
			rv.setOnClickPendingIntent(R.id.digit_one, pendingIntent);
			rv.setOnClickPendingIntent(R.id.digit_two, pendingIntent);
			rv.setOnClickPendingIntent(R.id.dp_one, pendingIntent);
			rv.setOnClickPendingIntent(R.id.digit_three, pendingIntent);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
		        Intent openClockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		        PendingIntent pendingIntentClock = PendingIntent.getActivity(context, 0, openClockIntent, 0);
		        rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentClock);
				rv.setOnClickPendingIntent(R.id.dp_two, pendingIntentClock);
				rv.setOnClickPendingIntent(R.id.digit_five, pendingIntentClock);
		        rv.setOnClickPendingIntent(R.id.digit_six, pendingIntentClock);
		    }else{
		        Intent openClockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
		        PendingIntent pendingIntentClock = PendingIntent.getActivity(context, 0, openClockIntent, 0);
		        rv.setOnClickPendingIntent(R.id.digit_four, pendingIntentClock);
				rv.setOnClickPendingIntent(R.id.dp_two, pendingIntentClock);
				rv.setOnClickPendingIntent(R.id.digit_five, pendingIntentClock);
		        rv.setOnClickPendingIntent(R.id.digit_six, pendingIntentClock);
		    }
		
			Date date = new Date();
			String actualTime = dateStyle.format(date);
			// E.g. 23:05:18 formats as "230518", so one=2, two=3, three=0, four=5, five=1 and
			// six=8; both separators use mDigits[10].
			int one = Integer.parseInt("" + actualTime.charAt(0));
			int two = Integer.parseInt("" + actualTime.charAt(1));
			int three =Integer.parseInt("" + actualTime.charAt(2));
			int four = Integer.parseInt("" + actualTime.charAt(3));
			int five = Integer.parseInt("" + actualTime.charAt(4));
			int six = Integer.parseInt("" + actualTime.charAt(5));
			
			
			int pos=0;
			for (int i = 1; i <= 11; i++) {
				String auswahlCodeString = imageauswahl + "_" + pos;
				int id = context.getResources().getIdentifier(auswahlCodeString, "drawable", context.getPackageName());
				mDigits[pos]=id;
				pos++;
			}
		
			rv.setImageViewResource(R.id.digit_one, mDigits[one]);
			rv.setImageViewResource(R.id.digit_two, mDigits[two]);
			rv.setImageViewResource(R.id.dp_one, mDigits[10]);
			rv.setImageViewResource(R.id.digit_three, mDigits[three]);
			rv.setImageViewResource(R.id.digit_four,mDigits[four]);
			rv.setImageViewResource(R.id.dp_two, mDigits[10]);
			rv.setImageViewResource(R.id.digit_five,mDigits[five]);
			rv.setImageViewResource(R.id.digit_six,mDigits[six]);
				
				rv.setInt(R.id.main_s, "setBackgroundColor", color);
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
		// Builds an intent equal to the one in updateAppWidget so the same PendingIntent is found
		// and the alarm stops when the last instance is removed. Clearing mAlarmManager lets the
		// next update schedule the alarm again.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mIntent = new Intent();
		mIntent.setAction("ch.synetec.yaclock.SECONDS_UPDATE");
		mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
		alarmManager.cancel(mPendingIntent);
		mAlarmManager = null;
	}
}
