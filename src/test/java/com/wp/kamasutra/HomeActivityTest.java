/*
 * Drives HomeActivity under Robolectric with launch intents carrying a "cat", "Today" or "Type"
 * extra, clicks its buttons, and checks the action bar title, detail text, image pixel and icon
 * resources. The helpers open the DB_KAMASUTRA database that KamasutraApplication seeds, to set or
 * read marks directly. Titles read "n.Name", where n counts within the shown list, not the row ID.
 * The tests never undo their updates, so each one relies on starting from the freshly seeded rows.
 */
package com.wp.kamasutra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the lifecycle through resume, so views are filled before any assertion; a null
	 * extra gives the plain launcher start.
	 */
	private HomeActivity start(String extra, String value) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static String title(HomeActivity a) {
		return a.getSupportActionBar().getTitle().toString();
	}

	private static void click(HomeActivity a, int id) {
		// Searches the whole decor view, so buttons outside the content view are also found; the
		// assertion fails if the view has no click listener.
		assertTrue(a.getWindow().getDecorView().findViewById(id).performClick());
	}

	/**
	 * Returns the resource the ImageView's drawable was created from, which tells the plain icon
	 * from the selected one.
	 */
	private static int icon(HomeActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Samples the top-left pixel of the main image, so comparing colours shows which bitmap is on
	 * screen.
	 */
	private static int pixel(HomeActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/**
	 * Opens its own handle, apart from the activity's, so rows can be changed before an activity
	 * is started.
	 */
	private void update(String sql, Object... args) {
		SQLiteDatabase db = app.openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_PRIVATE, null);
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * The column name is pasted into the SQL, so callers pass only the three mark columns.
	 */
	private String firstRowMark(String column) {
		SQLiteDatabase db = app.openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_PRIVATE, null);
		String mark = DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM TBL_KAMASUTRA WHERE ID=1", null);
		db.close();
		return mark;
	}

	@Test
	public void launcherShowsFirstPosition() {
		HomeActivity a = start(null, null);
		assertEquals("1.The Lotus", title(a));
		assertEquals("Sitting face to face, legs crossed around each other.",
				((TextView) a.findViewById(R.id.txt_detail)).getText().toString());
		assertEquals(0xffe53935, pixel(a));
		assertEquals(R.drawable.todo_btn_a, icon(a, R.id.btn_todo));
		assertEquals(R.drawable.favorite_btn_a, icon(a, R.id.btn_favorite));
		assertEquals(R.drawable.tried_btn_a, icon(a, R.id.btn_tried));
	}

	@Test
	public void nextAndPrevWrapAround() {
		HomeActivity a = start(null, null);
		// Keeps the shown cursor so the test can check it is closed once another row is displayed.
		Cursor shown = a.cursor;
		click(a, R.id.btn_prev);
		assertTrue(shown.isClosed());
		// Prev from the first of six positions wraps to the last.
		assertEquals("6.The Wheelbarrow", title(a));
		click(a, R.id.btn_next);
		assertEquals("1.The Lotus", title(a));
		click(a, R.id.btn_next);
		assertEquals("2.The Spoon", title(a));
	}

	@Test
	public void marksToggleAndStayAcrossStarts() {
		String[] columns = { "Todo", "Favorite", "Tried" };
		int[] buttons = { R.id.btn_todo, R.id.btn_favorite, R.id.btn_tried };
		int[] set = { R.drawable.todo_btn_selected, R.drawable.favorite_btn_selected, R.drawable.tried_btn_selected };
		int[] unset = { R.drawable.todo_btn_a, R.drawable.favorite_btn_a, R.drawable.tried_btn_a };
		for (int i = 0; i < 3; i++) {
			// Every mark starts at the table default '0', so one click sets it to '1'.
			click(start(null, null), buttons[i]);
			assertEquals("1", firstRowMark(columns[i]));
			// A new start runs the application's database set-up again; it must not refill.
			((KamasutraApplication) app).onCreate();
			HomeActivity a = start(null, null);
			// The restarted screen reads the stored '1' and shows the selected icon; a second
			// click stores '0' and brings back the plain icon.
			assertEquals(set[i], icon(a, buttons[i]));
			click(a, buttons[i]);
			assertEquals("0", firstRowMark(columns[i]));
			assertEquals(unset[i], icon(a, buttons[i]));
		}
	}

	@Test
	public void categoryListsOnlyItsPositions() {
		HomeActivity a = start("cat", "Advanced");
		// With the category filter the list is renumbered: "3.The Wheelbarrow" is the sixth row
		// overall but the third Advanced one, and one more next wraps to the first.
		assertEquals("1.The Bridge", title(a));
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertEquals("3.The Wheelbarrow", title(a));
		click(a, R.id.btn_next);
		assertEquals("1.The Bridge", title(a));
	}

	@Test
	public void todayShowsOnePosition() {
		HomeActivity a = start("Today", "4");
		// The list holds a single position, so next wraps back to it.
		assertEquals("1.The Butterfly", title(a));
		click(a, R.id.btn_next);
		assertEquals("1.The Butterfly", title(a));
	}

	@Test
	public void markedListDropsClearedRowsAndClosesWhenEmpty() {
		String[] types = { "Todo", "Tried", "Favorite" };
		int[] buttons = { R.id.btn_todo, R.id.btn_tried, R.id.btn_favorite };
		for (int i = 0; i < 3; i++) {
			HomeActivity empty = start("Type", types[i]);
			// No row carries the mark, so the empty list finishes the activity at once.
			assertTrue(empty.isFinishing());
			// Marks IDs 2 and 5, giving a two-entry list; the next click shows ID 5 as entry 2.
			update("UPDATE TBL_KAMASUTRA SET " + types[i] + "='1' WHERE ID IN (?, ?)", 2, 5);
			HomeActivity a = start("Type", types[i]);
			click(a, R.id.btn_next);
			assertEquals("2.The Seesaw", title(a));
			// Clearing the mark on the shown row drops it from the list, leaving only ID 2 as
			// entry 1.
			click(a, buttons[i]);
			assertEquals("1.The Spoon", title(a));
			assertFalse(a.isFinishing());
			// Clearing the last marked row finishes the screen and starts a HomeActivity with no
			// extras. Each pass leaves both rows cleared, so the next type starts empty again.
			click(a, buttons[i]);
			assertTrue(a.isFinishing());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertNull(next.getExtras());
		}
	}

	@Test
	public void prevAfterClearingStepsFromTheShownPosition() {
		update("UPDATE TBL_KAMASUTRA SET Favorite='1' WHERE ID IN (?, ?, ?)", 1, 2, 3);
		HomeActivity a = start("Type", "Favorite");
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		// Clears the third of three marked rows; the list shrinks to two and the last one is
		// shown.
		click(a, R.id.btn_favorite);
		assertEquals("2.The Spoon", title(a));
		// Prev steps back from the shown entry 2 to entry 1, not from the removed position.
		click(a, R.id.btn_prev);
		assertEquals("1.The Lotus", title(a));
	}

	@Test
	public void upClosesTheScreen() {
		HomeActivity a = start(null, null);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingImageKeepsThePreviousPicture() {
		// Row 2 points at an asset that does not exist; the pixel still matches the first row's
		// image, so the old bitmap stays.
		update("UPDATE TBL_KAMASUTRA SET Image=? WHERE ID=?", "missing.png", 2);
		HomeActivity a = start(null, null);
		click(a, R.id.btn_next);
		assertEquals("2.The Spoon", title(a));
		assertEquals(0xffe53935, pixel(a));
	}
}
