package jp.co.pelleno.blanksheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StoreControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import geoip.GeoIpServer;
import jp.co.pelleno.blanksheets.http.HttpGeoIp;

/** The ad, billing, the purchase and the country check, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingCountryTest {

    /**
     * A geo answer for a country other than Japan; only a caller given this answer is expected to
     * see the remove-ads row.
     */
    private static final String OUTSIDE_JAPAN = "US, United States";
    /**
     * The running geo server, or null; stopGeo stops and clears it, so a test can restart it with
     * another table or leave it down.
     */
    private GeoIpServer geo;

    @Before
    public void resetStore() {
        StoreControl.reset();
    }

    @After
    public void stopGeo() {
        // Null when the test never started a server or has already stopped it.
        if (geo != null) geo.stop();
        geo = null;
    }

    /** The geo server stand-in where Util.URL_BASE points, with the given table. */
    private void startGeo(Map<String, String> table) throws IOException {
        // Stops any earlier server first, since the new one binds the same port.
        stopGeo();
        // The port comes from Util.URL_BASE so the app's lookups land here; in these tests the
        // table is keyed by caller address.
        geo = new GeoIpServer(URI.create(Util.URL_BASE).getPort(), table);
    }

    /** HttpGeoIp logs each answer that reaches postHttp; waits for the count to reach n. */
    private static List<ShadowLog.LogItem> awaitGeoAnswers(int n) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart (about ten seconds), idling the main looper each
        // round so that posted work can run.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("HttpGeoIp_result").size() < n; i++) {
            Thread.sleep(10);
            idle();
        }
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("HttpGeoIp_result");
        // Exact equality, so the test also fails when more answers arrive than expected, such as
        // two lookups from one screen start.
        assertEquals(n, answers.size());
        return answers;
    }

    private static MemoListActivity startList() throws InterruptedException {
        // Counts the answers already logged in this test; each screen start must add exactly one,
        // even with the server stopped, as the third start in
        // japanUnknownCallerOrServerDownLeaveTheRowHidden shows.
        int answers = ShadowLog.getLogsForTag("HttpGeoIp_result").size();
        MemoListActivity list = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        // Runs the billing setup and queries the screen posted before waiting on the lookup.
        idle();
        awaitGeoAnswers(answers + 1);
        return list;
    }

    private MemoListActivity startListOutsideJapan() throws Exception {
        startGeo(Map.of("127.0.0.1", OUTSIDE_JAPAN));
        return startList();
    }

    private static void idle() {
        // Runs every task already due on the main looper, including those posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity act, int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean adLoaded(Activity act) {
        // Counted as loaded only when the ad frame is visible and the ad view has a background.
        return shown(act, R.id.fl_parent_of_ad) && act.findViewById(R.id.adView).getBackground() != null;
    }

    private static boolean flagStored(Activity act) {
        return new DataManager(act).haveBoughtNoAd();
    }

    @Test
    public void adShowsOnBothScreensWhileNothingIsBought() throws Exception {
        assertTrue(adLoaded(Robolectric.buildActivity(MemoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get()));
        assertTrue(adLoaded(startList()));
    }

    @Test
    public void outsideJapanWithBillingReadyShowsTheRemoveAdsRow() throws Exception {
        assertTrue(shown(startListOutsideJapan(), R.id.ll_block_ads));
    }

    @Test
    public void japanUnknownCallerOrServerDownLeaveTheRowHidden() throws Exception {
        startGeo(Map.of("127.0.0.1", "JP, Japan"));
        assertFalse(shown(startList(), R.id.ll_block_ads));
        startGeo(Map.of("192.0.2.1", OUTSIDE_JAPAN));
        assertFalse(shown(startList(), R.id.ll_block_ads));
        stopGeo();
        assertFalse(shown(startList(), R.id.ll_block_ads));
    }

    @Test
    public void doGetHandsTheWholeAnswerToPostHttpOnTheHandlersThread() throws Exception {
        MemoListActivity list = startList();
        // The screen's own lookup ran with no server, so the direct doGet below gives the second
        // logged answer and is the only one that can show the row.
        startGeo(Map.of("127.0.0.1", OUTSIDE_JAPAN));
        new HttpGeoIp(new Handler(Looper.getMainLooper()), list).doGet();
        List<ShadowLog.LogItem> answers = awaitGeoAnswers(2);
        // The table's value must come through whole after the fixed prefix.
        assertEquals("GeoIP Country Edition: " + OUTSIDE_JAPAN, answers.get(1).msg);
        assertTrue(shown(list, R.id.ll_block_ads));
    }

    @Test
    public void failedBillingSetupKeepsTheRowHiddenAndAPastPurchaseUnlocks() throws Exception {
        // The setup then answers SERVICE_UNAVAILABLE, so even outside Japan the row stays hidden
        // while the ad still loads.
        StoreControl.setReachable(false);
        MemoListActivity list = startListOutsideJapan();
        assertFalse(shown(list, R.id.ll_block_ads));
        assertTrue(adLoaded(list));

        StoreControl.setReachable(true);
        // Recorded before the second screen starts, so it is found through the purchase history
        // with no purchase flow, hiding the ad and storing the flag.
        StoreControl.boughtBefore("block_ads");
        list = startList();
        assertFalse(shown(list, R.id.fl_parent_of_ad));
        assertTrue(flagStored(list));
    }

    @Test
    public void unpaidPurchaseChangesNothingAndPaidUnlocksAndIsAcknowledged() throws Exception {
        MemoListActivity list = startListOutsideJapan();
        // The unpaid store answers USER_CANCELED after idle, so row, ad and flag stay as they were
        // and nothing is recorded.
        list.findViewById(R.id.btn_no_ad).performClick();
        idle();
        assertTrue(shown(list, R.id.ll_block_ads));
        assertTrue(adLoaded(list));
        assertFalse(flagStored(list));
        assertTrue(StoreControl.purchases().isEmpty());

        // The paid store records a purchase and posts OK; the idle that follows also runs the
        // acknowledgement the screen then sends.
        StoreControl.setPaid();
        list.findViewById(R.id.btn_no_ad).performClick();
        idle();
        assertFalse(shown(list, R.id.ll_block_ads));
        assertFalse(shown(list, R.id.fl_parent_of_ad));
        assertTrue(flagStored(list));
        assertTrue(StoreControl.purchases().get(0).isAcknowledged());
    }

    @Test
    public void purchaseWhileDisconnectedWaitsUntilStoppedOrTheSetupFails() throws Exception {
        StoreControl.setPaid();
        MemoListActivity list = startListOutsideJapan();
        // setReachable(false) posts onBillingServiceDisconnected to every connected client, and
        // the idle delivers it before the click.
        StoreControl.setReachable(false);
        idle();

        // Stop cancels the wait: the setup that then succeeds opens no purchase flow.
        list.findViewById(R.id.btn_no_ad).performClick();
        // Commits the progress fragment so that findFragmentByTag can find it.
        list.getFragmentManager().executePendingTransactions();
        DialogFragment progress = (DialogFragment) list.getFragmentManager().findFragmentByTag("progress");
        assertTrue(progress.getDialog().isShowing());
        progress.getDialog().findViewById(R.id.btn_stop_process).performClick();
        // startConnection reads reachable only when its posted task runs, so setting it true
        // before idle makes the waiting setup succeed after Stop.
        StoreControl.setReachable(true);
        idle();
        assertNull(list.getFragmentManager().findFragmentByTag("progress"));
        assertTrue(StoreControl.purchases().isEmpty());
        assertFalse(flagStored(list));

        // A setup that fails while the purchase waits shows the message.
        StoreControl.setReachable(false);
        idle();
        // This click's setup now runs while the store is unreachable and answers
        // SERVICE_UNAVAILABLE, which should replace the progress dialog with the failure message.
        list.findViewById(R.id.btn_no_ad).performClick();
        idle();
        DialogFragment msg = (DialogFragment) list.getFragmentManager().findFragmentByTag("msg_purchase_failure");
        TextView text = msg.getDialog().findViewById(R.id.dialog_tv_msg);
        assertTrue(text.getText().toString().startsWith("Sorry, failed."));
        assertNull(list.getFragmentManager().findFragmentByTag("progress"));
        assertTrue(shown(list, R.id.ll_block_ads));
    }

    @Test
    public void onceTheFlagIsStoredNeitherScreenStartsAdsBillingOrCountryCheck() throws Exception {
        // Stores the flag through a plain Activity before either screen exists, so both screens
        // start already unlocked.
        new DataManager(Robolectric.buildActivity(Activity.class).get()).setHaveBoughtNoAd();
        Activity memo = Robolectric.buildActivity(MemoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity list = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        // Gives a country lookup, if one were started, time to answer before checking that none
        // was logged.
        Thread.sleep(300);
        idle();
        for (Activity act : new Activity[]{memo, list}) {
            assertFalse(shown(act, R.id.fl_parent_of_ad));
            assertNull(act.findViewById(R.id.adView).getBackground());
        }
        assertEquals(0, StoreControl.connectedClients());
        assertTrue(ShadowLog.getLogsForTag("HttpGeoIp_result").isEmpty());
    }
}
