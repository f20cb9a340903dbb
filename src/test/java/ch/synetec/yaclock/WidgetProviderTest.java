/*
 * Tests of the clock widget and of the one seconds alarm that the clock and date providers share.
 * The first test checks the default drawing and the tap targets. The second fires the alarm to
 * redraw both widgets from changed prefs. It then checks that the alarm goes away and comes back
 * with the providers.
 */
package ch.synetec.yaclock;

import static ch.synetec.yaclock.WidgetTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	@Test
	public void defaultClockShowsSecondsFromAntiqueAndHoursOpenConfiguration() throws Exception {
		int[] id = new int[1];
		// With nothing stored, the clock uses the antique set and shows seconds.
		View root = showsNow(() -> host().getViewFor(id[0] = host().createWidget(WidgetProvider.class, R.layout.main_s)),
				"antique", "HH:mm:ss", CLOCK_S);
		assertEquals(R.id.main_s, root.getId());
		// Color 0, fully transparent, is the background when no color is stored.
		assertEquals(0, ((ColorDrawable) root.getBackground()).getColor());

		// The first and third digits both open the clock configuration screen for this widget.
		for (int digit : new int[] {R.id.digit_one, R.id.digit_three}) {
			root.findViewById(digit).performClick();
			Intent started = shadowOf(context()).getNextStartedActivity();
			assertEquals(ConfigureGridView.class.getName(), started.getComponent().getClassName());
			assertEquals(id[0], started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
		// The fourth digit opens the alarms screen.
		root.findViewById(R.id.digit_four).performClick();
		assertEquals("android.intent.action.SHOW_ALARMS", shadowOf(context()).getNextStartedActivity().getAction());
	}

	@Test
	public void secondsAlarmRedrawsBothWidgetsAndStopsWithTheLastOne() throws Exception {
		// The providers keep the alarm in static fields that outlive a test: start as after the last
		// widget of each kind went.
		new WidgetProvider().onDisabled(context());
		new WidgetProviderDate().onDisabled(context());
		// Reads back what the providers scheduled with the AlarmManager.
		ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
		int clock = host().createWidget(WidgetProvider.class, R.layout.main_s);
		int date = host().createWidget(WidgetProviderDate.class, R.layout.maindate);
		// Two widgets of different kinds still yield one alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1000L, alarm.interval);
		assertEquals("ch.synetec.yaclock.SECONDS_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());

		// The prefs are written directly, so only the alarm's tick can bring them onto the
		// widgets.
		context().getSharedPreferences("prefs", 0).edit()
				.putString("imageauswahl" + clock, "sunrise").putInt("style" + clock, 1)
				.putInt("dateformat" + date, 2).putInt("color" + date, 0xFF00FF00).commit();
		showsNow(() -> {
			// Fires the alarm's pending intent; idle() then delivers the SECONDS_UPDATE broadcast.
			alarm.operation.send();
			idle();
			return host().getViewFor(clock);
		}, "sunrise", "HH:mm", CLOCK_M);
		// The same tick also redrew the date widget, in format 2 and green.
		View dateView = showsNow(() -> host().getViewFor(date), "sunrise", "MMdd", DATE);
		assertEquals(0xFF00FF00, ((ColorDrawable) dateView.getBackground()).getColor());

		// Disabling the clock provider leaves no scheduled alarm, and creating a new clock widget
		// schedules it again.
		host().getAppWidgetProviderFor(clock).onDisabled(context());
		assertEquals(0, alarms.getScheduledAlarms().size());
		host().createWidget(WidgetProvider.class, R.layout.main_s);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
