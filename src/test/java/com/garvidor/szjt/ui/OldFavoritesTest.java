/*
 * Covers favourites kept on the server. MainFavoriteActivity lists them and deletes one after a
 * long press confirmed in a dialog, and FavoriteActivity expands a favourite stop into a table of
 * real-time rows. The delete test loads a second copy of the list before deleting, so that copy
 * still shows a row the server has already removed, and deleting it must report failure. The
 * helpers find rows and texts by walking view trees recursively, so they see only rows the
 * ListView has laid out as children.
 */
package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Favourites kept on the server: FavoriteActivity (with real-time rows) and MainFavoriteActivity (delete). */
@RunWith(AppTestRunner.class)
public class OldFavoritesTest {
	@Before
	public void setUp() {
		server.TransitServer.start();
	}

	@Test
	public void serverFavouritesAreListedAndDeleted() throws Exception {
		MainFavoriteActivity a = Robolectric.buildActivity(MainFavoriteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.expandlistview);
		// Waits for all four server favourites; the next line fixes their order: stops first, then
		// lines.
		waitFor(() -> texts(list, R.id.line).size() == 4);
		assertEquals(List.of("北站", "市民广场", "2路", "1路"), texts(list, R.id.line));
		// Loaded before the delete, so this copy keeps the row that is about to be removed.
		MainFavoriteActivity stale = Robolectric.buildActivity(MainFavoriteActivity.class).setup().get();
		ListView staleList = stale.findViewById(R.id.expandlistview);
		waitFor(() -> texts(staleList, R.id.line).size() == 4);

		longPress(list, "北站");
		// The toast text is compared with the string resource, so a change to the wording does not
		// break the test.
		waitFor(() -> a.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// the deleted row leaves the list it was deleted from
		waitFor(() -> texts(list, R.id.line).size() == 3);
		assertEquals(List.of("市民广场", "2路", "1路"), texts(list, R.id.line));
		// A freshly loaded list shows that the delete reached the server and not just the local
		// adapter.
		MainFavoriteActivity again = Robolectric.buildActivity(MainFavoriteActivity.class).setup().get();
		ListView list2 = again.findViewById(R.id.expandlistview);
		waitFor(() -> texts(list2, R.id.line).size() == 3);
		assertEquals(List.of("市民广场", "2路", "1路"), texts(list2, R.id.line));

		// the stale row of a list loaded before: the server no longer knows it
		longPress(staleList, "北站");
		// Deleting a favourite the server no longer has must show the failure toast.
		waitFor(() -> a.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouriteStopOpensItsRealTimeArrivals() throws Exception {
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.expand_list);
		waitFor(() -> texts(list, R.id.fav_child_tv1).contains("市民广场"));
		row(list, R.id.fav_child_tv1, "市民广场").performClick();
		waitFor(() -> texts(list, R.id.rt_station_item_tv1).size() > 0);
		assertTrue(texts(list, R.id.rt_station_item_tv1).containsAll(List.of("1", "2")));
		// redrawn, as when the other group loads, the open row keeps its table shown and fills it again
		View redrawn = list.getAdapter().getView(list.getPositionForView(row(list, R.id.fav_child_tv1, "市民广场")), null, list);
		assertEquals(View.VISIBLE, redrawn.findViewById(R.id.fav_child_table).getVisibility());
		waitFor(() -> texts(redrawn, R.id.rt_station_item_tv1).containsAll(List.of("1", "2")));
	}

	private static void longPress(ListView list, String name) {
		View row = row(list, R.id.line, name);
		// Calls the listener directly with the row's adapter position, not its child index.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		// Confirms the delete through the positive button of the latest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The list row holding a text view with this id and text. */
	private static View row(ListView list, int id, String text) {
		// Searches only the laid-out children, so a row scrolled out of view counts as missing and
		// raises AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row, id).contains(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	private static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<>();
		// A view matches only when it has the id and is a TextView; matches from the whole subtree
		// are collected in tree order.
		if (v.getId() == id && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		return out;
	}
}
