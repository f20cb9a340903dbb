/*
 * Helpers the widget tests share, built on Robolectric. A screen test calls openAndTap, then
 * answer in the order the dialogs were shown, then assertSavedAndFinished. Every check of what a
 * widget draws goes through showsNow. showsNow compares the image resource names in the widget
 * with the current time, formatted into names of the same kind. Dialog indices come from
 * ShadowDialog's list of all dialogs shown so far, so a test that opens several screens resets
 * that list first.
 */
package ch.synetec.yaclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the widget host, and reading back the digits that a widget shows. */
final class WidgetTesting {
	/**
	 * The image views in the order of the characters of "HH:mm:ss"; the dp views take the ':'
	 * positions.
	 */
	static final int[] CLOCK_S = {R.id.digit_one, R.id.digit_two, R.id.dp_one, R.id.digit_three, R.id.digit_four,
			R.id.dp_two, R.id.digit_five, R.id.digit_six};
	/**
	 * The same for "HH:mm", without the seconds.
	 */
	static final int[] CLOCK_M = {R.id.digit_one, R.id.digit_two, R.id.dp_one, R.id.digit_three, R.id.digit_four};
	/**
	 * The four digits of a date pattern such as "ddMM", with no separator.
	 */
	static final int[] DATE = {R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four};

	private WidgetTesting() {}

	static Application context() {
		// The Robolectric application, also used as the Context for prefs and started activities.
		return RuntimeEnvironment.getApplication();
	}

	static ShadowAppWidgetManager host() {
		// The shadowed manager acts as the widget host: it creates widgets and returns their drawn
		// views.
		return shadowOf(AppWidgetManager.getInstance(context()));
	}

	/** Opens a configuration screen as the launcher does, with the widget's id, and taps a set in its grid. */
	static <T extends Activity> T openAndTap(Class<T> screen, int widgetId, int set) {
		Intent launch = new Intent(context(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		T activity = Robolectric.buildActivity(screen, launch).setup().get();
		// Runs pending main-looper work before the grid is read.
		idle();
		GridView grid = activity.findViewById(R.id.gridview);
		// The cell view, its position and its id are all given as set.
		grid.performItemClick(grid.getChildAt(set), set, set);
		// Lets the dialogs that the click opens show before a test answers them.
		idle();
		return activity;
	}

	/** Presses a button of the dialog shown index-th in this test: 0 the date-order or seconds question, 1 the colour question, 2 the picker. */
	static void answer(int index, int button) {
		((AlertDialog) ShadowDialog.getShownDialogs().get(index)).getButton(button).performClick();
		// Runs what the button's listener posts, such as the next dialog or the screen finishing.
		idle();
	}

	/** What a configuration screen's end() leaves: RESULT_OK with the widget's id, the toast, and the screen closing. */
	static void assertSavedAndFinished(Activity screen, int widgetId) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("...have Fun! :-)", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The drawable names that the image views show, e.g. "antique_1 antique_4 antique_10 ". */
	static String shown(View root, int... ids) {
		StringBuilder names = new StringBuilder();
		for (int id : ids) {
			// The resource id the drawable was loaded from, whose entry name is, for example,
			// antique_4.
			int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
			names.append(context().getResources().getResourceEntryName(res)).append(' ');
		}
		return names.toString();
	}

	/**
	 * Runs step and checks that the widget view it returns shows the time in pattern from the image
	 * set, ':' being the separator, as of the start or the end of the step.
	 */
	static View showsNow(Callable<View> step, String set, String pattern, int... ids) throws Exception {
		// The time is read before and after the step, so a tick during the step still passes.
		String before = digits(set, pattern);
		View root = step.call();
		String after = digits(set, pattern);
		String shown = shown(root, ids);
		assertTrue(shown + " is neither " + before + " nor " + after, shown.equals(before) || shown.equals(after));
		return root;
	}

	private static String digits(String set, String pattern) {
		StringBuilder names = new StringBuilder();
		for (char c : new SimpleDateFormat(pattern).format(new Date()).toCharArray()) {
			// ':' maps to 10. For example, "12:34" with set sunrise gives "sunrise_1 sunrise_2
			// sunrise_10 sunrise_3 sunrise_4 ", with the same trailing space that shown() adds.
			names.append(set).append('_').append(c == ':' ? "10" : String.valueOf(c)).append(' ');
		}
		return names.toString();
	}
}
