/*
 * Tests the sheets and both screens under Robolectric: saving on pause, the list button, the
 * list's order and titles, opening and creating sheets, deleting with confirmation, and the
 * privacy links. Sheets are seeded directly through Dao.saveSheet and read back through Dao, while
 * the screens are driven by clicks and by activity controllers. finishEdit plays the system's part
 * when an edit screen closes: it tears MemoActivity down, which saves its text, then hands a
 * result back to the list, whose rebuild is then checked.
 */
package jp.co.pelleno.blanksheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The sheets, the two screens and the privacy links. */
@RunWith(RobolectricTestRunner.class)
public class MemoSheetsTest {

    private static ActivityController<MemoActivity> launch() {
        // An ACTION_MAIN intent, as from the launcher; setup drives the activity through create,
        // start and resume.
        return Robolectric.buildActivity(MemoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    private static MemoListActivity list() {
        return Robolectric.buildActivity(MemoListActivity.class).setup().get();
    }

    private static void saveSheet(Activity act, String text, long time) {
        SheetInfo info = new SheetInfo();
        // SEQ_NUM_NEW makes this a new sheet, and the time decides its place in the list, newest
        // first.
        info.seqNum = Util.SEQ_NUM_NEW;
        info.text = text;
        info.updatedatetime = time;
        Dao.saveSheet(act, info);
    }

    private static String rowTitle(ListView lv, int position) {
        // Builds a fresh row view for the position instead of reading a laid-out child, so no
        // layout pass is needed.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.list_row_tv_title)).getText().toString();
    }

    private static int rows(ListView lv) {
        // The adapter's count includes footer views, so these are subtracted to count only sheet
        // rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** Leaves MemoActivity as the system does after it finishes, and hands its result back. */
    private static void finishEdit(MemoListActivity list, Intent opened, ActivityController<MemoActivity> memo) {
        // Pausing saves the text before the list gets its result.
        memo.pause().stop().destroy();
        // The result carries no data, so any rebuild must come from what the list reads itself.
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void launcherSheetIsSavedOnPauseAndAnEmptyOneIsNot() {
        ActivityController<MemoActivity> memo = launch();
        MemoActivity act = memo.get();
        EditText et = act.findViewById(R.id.editText);
        assertEquals("", et.getText().toString());
        // Started from the launcher, the screen shows the list button; opened from the list, it
        // hides it.
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_list).getVisibility());

        memo.pause();
        // Pausing an empty sheet stores nothing.
        assertEquals(0, Dao.getTitleList(act).size());

        memo.resume();
        et.setText("Shopping\r\nmilk");
        memo.pause();
        // A second change updates the same sheet rather than adding one.
        memo.resume();
        et.setText("Shopping\r\nmilk\r\neggs");
        memo.pause();
        List<SheetInfo> sheets = Dao.getTitleList(act);
        assertEquals(1, sheets.size());
        // The title keeps only the first line, while the stored body keeps the \r\n breaks as
        // typed.
        assertEquals("Shopping", sheets.get(0).text);
        assertEquals("Shopping\r\nmilk\r\neggs", Dao.getSheet(act, sheets.get(0).seqNum));
    }

    @Test
    public void listButtonSavesOpensTheListAndFinishes() {
        ActivityController<MemoActivity> memo = launch();
        MemoActivity act = memo.get();
        ((EditText) act.findViewById(R.id.editText)).setText("Call the bank");
        act.findViewById(R.id.btn_list).performClick();

        // The click finishes the activity, so the test runs its teardown itself before following
        // the intent it started.
        assertTrue(act.isFinishing());
        memo.pause().stop().destroy();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MemoListActivity.class.getName(), next.getComponent().getClassName());
        // Launches the list from the intent MemoActivity started, as the system would.
        MemoListActivity list = Robolectric.buildActivity(MemoListActivity.class, next).setup().get();
        ListView lv = list.findViewById(R.id.lv_sheet_list);
        assertEquals(1, rows(lv));
        assertEquals("Call the bank", rowTitle(lv, 0));
    }

    @Test
    public void listShowsTitlesNewestFirstWithADeleteButton() {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        // Saved out of time order, to show the list sorts by time and not by insertion order.
        saveSheet(act, "oldest", 1000);
        saveSheet(act, "A line that runs on well past thirty characters", 3000);
        saveSheet(act, "middle\nsecond line", 2000);

        ListView lv = list().findViewById(R.id.lv_sheet_list);
        assertEquals(3, rows(lv));
        // Titles are cut to 30 characters: the 47-character line keeps its first 30, trailing
        // space included.
        assertEquals("A line that runs on well past ", rowTitle(lv, 0));
        // A bare \n ends the title too.
        assertEquals("middle", rowTitle(lv, 1));
        assertEquals("oldest", rowTitle(lv, 2));
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(row.findViewById(R.id.list_row_btn_delete) instanceof InfoHolderBtn);
    }

    @Test
    public void tappedRowOpensItsSheetAndAChangedBodyRebuildsTheList() {
        // The first list only serves as a Context to seed storage; the second one reads the seeded
        // sheet when it starts.
        MemoListActivity seed = list();
        saveSheet(seed, "first draft", 1000);
        MemoListActivity list = list();
        ListView lv = list.findViewById(R.id.lv_sheet_list);

        // Left unchanged, the list is not rebuilt.
        ListAdapter before = lv.getAdapter();
        // The item click starts MemoActivity for that row, and the captured intent is replayed to
        // build it.
        shadowOf(lv).performItemClick(0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        ActivityController<MemoActivity> memo = Robolectric.buildActivity(MemoActivity.class, opened).setup();
        assertEquals(View.GONE, memo.get().findViewById(R.id.btn_list).getVisibility());
        assertEquals("first draft", ((EditText) memo.get().findViewById(R.id.editText)).getText().toString());
        finishEdit(list, opened, memo);
        assertSame(before, lv.getAdapter());

        shadowOf(lv).performItemClick(0);
        opened = shadowOf(list).getNextStartedActivity();
        memo = Robolectric.buildActivity(MemoActivity.class, opened).setup();
        ((EditText) memo.get().findViewById(R.id.editText)).setText("second draft");
        finishEdit(list, opened, memo);
        // A new adapter shows the list was rebuilt; the edit changed the sheet in place, so there
        // is still one row.
        assertNotSame(before, lv.getAdapter());
        assertEquals(1, rows(lv));
        assertEquals("second draft", rowTitle(lv, 0));
    }

    @Test
    public void createNewOpensAnEmptySheetThatAppearsInTheList() {
        MemoListActivity list = list();
        list.findViewById(R.id.btn_create_new).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Util.SEQ_NUM_NEW, opened.getIntExtra(Util.EXTRA_SEQ_NUM, 0));

        ActivityController<MemoActivity> memo = Robolectric.buildActivity(MemoActivity.class, opened).setup();
        EditText et = memo.get().findViewById(R.id.editText);
        assertEquals("", et.getText().toString());
        et.setText("New idea");
        finishEdit(list, opened, memo);

        // The new sheet is the list's only row once the edit has closed.
        ListView lv = list.findViewById(R.id.lv_sheet_list);
        assertEquals(1, rows(lv));
        assertEquals("New idea", rowTitle(lv, 0));
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheSheet() {
        MemoListActivity seed = list();
        saveSheet(seed, "keep me", 1000);
        saveSheet(seed, "remove me", 2000);
        MemoListActivity list = list();
        ListView lv = list.findViewById(R.id.lv_sheet_list);

        // Row 0 is the newer sheet, remove me, saved at 2000.
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.list_row_btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.delete_title), shadowOf(dialog).getTitle().toString());
        // The confirmation message is the row's title.
        assertEquals("remove me", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog dismisses itself through a posted message, so the looper is idled before
        // checking that it closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, Dao.getTitleList(list).size());
        assertEquals(2, rows(lv));

        // The same row view is clicked again; its delete button still refers to remove me.
        row.findViewById(R.id.list_row_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Dao.getTitleList(list).size());
        assertEquals(1, rows(lv));
        assertEquals("keep me", rowTitle(lv, 0));
    }

    @Test
    public void privacyLinkOnEachScreenOpensItsPage() {
        MemoActivity memo = launch().get();
        // Each screen opens its own privacy page, and the two addresses differ.
        memo.findViewById(R.id.view_privacy_policy).performClick();
        Intent view = shadowOf(memo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://memo-app.example/hp/pp.php"), view.getData());

        MemoListActivity list = list();
        list.findViewById(R.id.view_privacy_policy).performClick();
        view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://blanksheets.example/hp/pp.php"), view.getData());
    }
}
