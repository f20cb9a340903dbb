/*
 * Robolectric tests of the date configuration screen. They open it with a widget id, tap a grid
 * cell, and press dialog buttons by the order in which the dialogs were shown. They then check the
 * prefs and the redrawn widget. One test also checks that both configuration screens cancel when
 * launched without an id. Another covers the options menu's three entries.
 */
package ch.synetec.yaclock;

import static ch.synetec.yaclock.WidgetTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureDateGridViewTest {

	@Test
	public void choosingSetColourAndOrderStoresThemAndRedrawsTheDate() throws Exception {
		// Adds a date widget to the shadow host and returns its id.
		int id = host().createWidget(WidgetProviderDate.class, R.layout.maindate);
		// A one-cell array lets the lambda hand back the activity, since a captured local must be
		// effectively final.
		ConfigureDateGridView[] screen = new ConfigureDateGridView[1];
		View root = showsNow(() -> {
			screen[0] = openAndTap(ConfigureDateGridView.class, id, 0);
			// Dialog 1 is the color question; Yes opens the picker, which becomes dialog 2.
			answer(1, DialogInterface.BUTTON_POSITIVE);
			// The picker starts at opaque blue; a touch at the top of its hue bar turns it red.
			Dialog picker = ShadowDialog.getShownDialogs().get(2);
			View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
			hue.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 0, 0));
			// OK sets the picked red before the screen saves anything.
			answer(2, DialogInterface.BUTTON_POSITIVE);
			// Answered last because end() runs on this answer; No here yields date format 2, drawn
			// as "MMdd".
			answer(0, DialogInterface.BUTTON_NEGATIVE);
			return host().getViewFor(id);
		}, "antique", "MMdd", DATE);
		// The widget's background carries the picked color.
		assertEquals(0xFFFF0000, ((ColorDrawable) root.getBackground()).getColor());

		SharedPreferences prefs = context().getSharedPreferences("prefs", 0);
		assertEquals("antique", prefs.getString("imageauswahl" + id, null));
		assertEquals(2, prefs.getInt("dateformat" + id, -1));
		assertEquals(0xFFFF0000, prefs.getInt("color" + id, -1));
		assertSavedAndFinished(screen[0], id);
	}

	@Test
	public void pickerStartsAtStoredColourOrBlueAndCancelKeepsNone() {
		int id = host().createWidget(WidgetProviderDate.class, R.layout.maindate);
		SharedPreferences prefs = context().getSharedPreferences("prefs", 0);
		// Each row holds the stored color, the picker button and the expected saved color. Stored
		// yellow with OK keeps yellow, since the picker starts there. Stored 0 starts the picker
		// at 0xFF0000FF and OK saves that. Cancel saves 0 because nothing was picked.
		int[][] storedAndAnswer = {{0xFFFFFF00, DialogInterface.BUTTON_POSITIVE, 0xFFFFFF00},
				{0, DialogInterface.BUTTON_POSITIVE, 0xFF0000FF}, {0xFFFFFF00, DialogInterface.BUTTON_NEGATIVE, 0}};
		for (int[] c : storedAndAnswer) {
			// Resets the shown-dialog list so that indices 0 to 2 refer to this round's dialogs.
			ShadowDialog.reset();
			prefs.edit().putInt("color" + id, c[0]).commit();
			openAndTap(ConfigureDateGridView.class, id, 1);
			answer(1, DialogInterface.BUTTON_POSITIVE);
			answer(2, c[1]);
			// Yes on the order question gives date format 1 and ends the screen, after the picker
			// was answered.
			answer(0, DialogInterface.BUTTON_POSITIVE);
			assertEquals(c[2], prefs.getInt("color" + id, -1));
			assertEquals(1, prefs.getInt("dateformat" + id, -1));
		}
	}

	@Test
	public void launchWithoutWidgetIdIsCancelled() {
		// Both configuration screens must behave the same when the intent has no widget id.
		for (Class<? extends Activity> screen : List.of(ConfigureDateGridView.class, ConfigureGridView.class)) {
			// The intent carries no EXTRA_APPWIDGET_ID, so onCreate sees INVALID_APPWIDGET_ID.
			Activity activity = Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void optionsMenuSendsFeedbackAndOpensDonationAndWebsite() {
		int id = host().createWidget(WidgetProviderDate.class, R.layout.maindate);
		ConfigureDateGridView screen = Robolectric.buildActivity(ConfigureDateGridView.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// RoboMenu gives the activity a real Menu to inflate into, without a window.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Checks the titles and their order in one string.
		assertEquals("Feedback Website Donate", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.feedback)));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.spenden)));
		Intent donate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		// Only the host of the donation link is checked.
		assertEquals("www.paypal.com", donate.getData().getHost());

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.website)));
		assertEquals(Uri.parse("http://www.clockmaker.example"), shadowOf(screen).getNextStartedActivity().getData());
	}
}
