/*
 * Checks the date widget's default drawing and where its digits lead when tapped.
 */
package ch.synetec.yaclock;

import static ch.synetec.yaclock.WidgetTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderDateTest {

	@Test
	public void defaultDateShowsDayThenMonthFromSunriseAndDayOpensConfiguration() throws Exception {
		// A one-cell array lets the lambda store the new id for the checks after it.
		int[] id = new int[1];
		View root = showsNow(() -> host().getViewFor(id[0] = host().createWidget(WidgetProviderDate.class, R.layout.maindate)),
				"sunrise", "ddMM", DATE);
		assertEquals(R.id.maindate, root.getId());

		// The second digit opens the date configuration screen for this widget's id.
		root.findViewById(R.id.digit_two).performClick();
		Intent started = shadowOf(context()).getNextStartedActivity();
		assertEquals(ConfigureDateGridView.class.getName(), started.getComponent().getClassName());
		assertEquals(id[0], started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The third digit opens the calendar app.
		root.findViewById(R.id.digit_three).performClick();
		assertEquals("com.android.calendar.LaunchActivity", shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
	}
}
