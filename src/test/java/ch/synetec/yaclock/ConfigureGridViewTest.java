/*
 * Checks that the clock screen, with seconds declined and no color picked, saves style 1 and color
 * 0, and that it redraws the widget as hours and minutes.
 */
package ch.synetec.yaclock;

import static ch.synetec.yaclock.WidgetTesting.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigureGridViewTest {

	@Test
	public void choosingSetWithoutSecondsStoresItAndRedrawsClockAsHoursAndMinutes() throws Exception {
		int id = host().createWidget(WidgetProvider.class, R.layout.main_s);
		ConfigureGridView[] screen = new ConfigureGridView[1];
		View root = showsNow(() -> {
			screen[0] = openAndTap(ConfigureGridView.class, id, 1);
			// No to the color question leaves colorselected at 0.
			answer(1, DialogInterface.BUTTON_NEGATIVE);
			// No to the seconds question gives style 1 and ends the screen.
			answer(0, DialogInterface.BUTTON_NEGATIVE);
			return host().getViewFor(id);
		}, "sunrise", "HH:mm", CLOCK_M);
		// Style 1 switches the widget to the layout without seconds.
		assertEquals(R.id.main_m, root.getId());

		SharedPreferences prefs = context().getSharedPreferences("prefs", 0);
		assertEquals(id, prefs.getInt("clock" + id, -1));
		assertEquals("sunrise", prefs.getString("imageauswahl" + id, null));
		assertEquals(1, prefs.getInt("style" + id, -1));
		// 0 because no color was picked on this visit.
		assertEquals(0, prefs.getInt("color" + id, -1));
		assertSavedAndFinished(screen[0], id);
	}
}
