/*
 * Sends feedback from the home screen's function menu and checks the fields the server kept. It
 * also checks that bad content is refused with an error on the text field, sends nothing, and that
 * the draft survives leaving the screen. submit presses the form's last child, and last reads the
 * newest server record.
 */
package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Send feedback from the home function to the stand-in server. */
@RunWith(AppTestRunner.class)
public class ReportTest {

	@Test
	public void feedbackFromHomeMenuReachesServer() throws Exception {
		server.TransitServer.start();
		MainActivityGroupRe home = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.ll_main_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Menu entries are found by their label text, and every entry with this label is
			// clicked.
			if ("意见反馈".equals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_gv_function)).getText().toString())) {
				menu.getChildAt(i).performClick();
			}
		}
		// Takes the ReportActivity that the menu click started.
		ReportActivity report = next(home, ReportActivity.class);
		((Spinner) report.findViewById(R.id.type)).setSelection(2);
		((EditText) report.findViewById(R.id.report_content)).setText("站牌错了");
		((EditText) report.findViewById(R.id.contact)).setText("13800000000");
		submit(report);
		// The activity finishes itself once the server accepts the report.
		waitFor(report::isFinishing);
		assertTrue(report.isFinishing());
		assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		// The newest record is this submission, because it is read right after the send.
		Map<String, String> kept = last(server.TransitServer.records("report"));
		assertEquals("站牌错了", kept.get("content"));
		// Spinner position 2 is kept as type "3", so types are numbered from one.
		assertEquals("3", kept.get("type"));
		assertEquals("13800000000", kept.get("contact"));
	}

	@Test
	public void shortFeedbackIsRefusedAndDraftKept() {
		server.TransitServer.start();
		// Counted first, so the later check proves the refused text sent nothing.
		int sent = server.TransitServer.records("report").size();
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).setup();
		EditText content = (EditText) c.get().findViewById(R.id.report_content);
		((EditText) c.get().findViewById(R.id.contact)).setText("a@b.example");
		content.setText("bad!");
		submit(c.get());
		// The four-character text "bad!" is refused with the report_error message on the content
		// field.
		assertEquals(c.get().getString(R.string.report_error), content.getError().toString());
		assertEquals(sent, server.TransitServer.records("report").size());

		// Leaving the screen keeps the draft; the next visit shows it again.
		c.pause().stop().destroy();
		// A new visit after destroy shows both saved fields again.
		ReportActivity again = Robolectric.buildActivity(ReportActivity.class).setup().get();
		assertEquals("bad!", ((EditText) again.findViewById(R.id.report_content)).getText().toString());
		assertEquals("a@b.example", ((EditText) again.findViewById(R.id.contact)).getText().toString());
	}

	/** Clicks the form's submit button (the last view of the form). */
	private static void submit(ReportActivity report) {
		ViewGroup form = (ViewGroup) report.findViewById(R.id.report_content).getParent();
		// Depends on the submit button being the last child of the content field's parent.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	private static Map<String, String> last(java.util.List<Map<String, String>> records) {
		// Throws IndexOutOfBoundsException when the server has kept no records.
		return records.get(records.size() - 1);
	}
}
