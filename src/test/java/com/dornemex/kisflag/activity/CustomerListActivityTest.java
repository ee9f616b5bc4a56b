package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.data.entity.Customer;

import zlib.widget.listview.XListView;

@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Opens the list and waits for its first page. */
	private static CustomerListActivity open(Intent intent) {
		CustomerListActivity a = Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
		// Waits for exactly PAGESIZE rows, so the seed data must hold at least one full page or
		// this times out.
		StandIn.waitFor(() -> rows(a).getCount() == CustomerListActivity.PAGESIZE);
		return a;
	}

	private static ListAdapter rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewCustomer);
		// Unwrapping gives positions starting at the first customer, unlike positions in the
		// list's own adapter, where 0 is the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity a, int i) {
		// With no view to recycle, getView inflates and binds a fresh row on every call, from the
		// adapter's current data.
		return rows(a).getView(i, null, (ListView) a.findViewById(R.id.listViewCustomer));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.params)).setText(keyword);
		a.findViewById(R.id.buttonSearch).performClick();
	}

	@Test
	public void searchesByKeywordAndLoadsTheNextPage() {
		CustomerListActivity a = open(new Intent());
		search(a, "C0");
		// Both parts are needed: ten matching rows, and the loading view gone so no request for
		// this search is still running.
		StandIn.waitFor(() -> rows(a).getCount() == 10 && a.findViewById(R.id.loading).getVisibility() == View.GONE);
		View first = row(a, 0);
		assertEquals("华联超市(朝阳店)", text(first, R.id.textName));
		assertEquals("张伟", text(first, R.id.textContact));
		assertEquals("应收款:¥8400.00", text(first, R.id.textPhone));

		// The footer loads rows 11..13 of the same search (asking again after a page lost to the
		// network); then paging ends.
		XListView list = (XListView) a.findViewById(R.id.listViewCustomer);
		// Taken from the list's own adapter, whose last position is the footer rather than a
		// customer.
		ListAdapter all = list.getAdapter();
		View footer = all.getView(all.getCount() - 1, null, list);
		StandIn.outage(() -> {
			footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
			// Waits on the connect_error toast rather than a row count, since a page lost to the
			// network adds no rows.
			StandIn.waitFor(() -> a.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
		StandIn.waitFor(() -> rows(a).getCount() == 13);
		assertEquals("承德万利批发部", text(row(a, 12), R.id.textName));
		assertEquals(View.GONE, footer.findViewById(zlib.widget.R.id.xlistview_footer_content).getVisibility());
	}

	/** Queues a task that holds the receivable lookups queued after it; it counts the latch down once on starting. */
	private static CountDownLatch hold() {
		// Count 2: the task's own countDown leaves 1, so it blocks in await until the test counts
		// down once more, and tasks queued after it on the serial executor cannot start. A count
		// of 1 therefore shows that the hold is running.
		CountDownLatch latch = new CountDownLatch(2);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			latch.countDown();
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return latch;
	}

	@Test
	public void totalsOfTheReplacedListLandOnTheirOwnCustomers() {
		// Queued before the list opens, so AsyncTasks that the first page's rows start wait behind
		// it.
		CountDownLatch first = hold();
		CustomerListActivity a = open(new Intent());
		for (int i = 0; i < 10; i++) {
			row(a, i); // a bound row asks for its total: these lookups wait behind the first hold
		}
		// Queued after the first page's lookups, so once the first hold is released those lookups
		// run while later ones stay parked behind this one.
		CountDownLatch second = hold();
		try {
			search(a, "1390100");
			StandIn.waitFor(() -> rows(a).getCount() == 8);
			// The first page's lookups answer now, after its list was replaced; the new rows' wait.
			first.countDown();
			// A count of 1 means this hold has started, so every lookup queued before it has
			// finished; the eight rows are then checked against their expected totals, in list
			// order.
			StandIn.waitFor(() -> second.getCount() == 1);
			String[] totals = { "10900.00", "1900.00", "720.00", "0.00", "8600.00", "0.00", "0.00", "990.00" };
			for (int i = 0; i < 8; i++) {
				assertEquals("应收款:¥" + totals[i], text(row(a, i), R.id.textPhone));
			}
		} finally {
			// Released in finally so the shared serial executor is not left blocked if an assert
			// fails.
			second.countDown();
		}
	}

	@Test
	public void voiceSearchListsTheCandidatesAndSearchesTheTappedOne() {
		CustomerListActivity a = open(new Intent());
		a.findViewById(R.id.layoutYuyin).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("朝阳", "超市")));
		// Feeds two recognition results back as if the speech activity had answered; both appear
		// as candidates.
		shadowOf(a).receiveResult(speech.intent, Activity.RESULT_OK, result);
		ListView speak = (ListView) a.findViewById(R.id.speakListView);
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(2, speak.getAdapter().getCount());

		// Tapping position 1 picks the second candidate: it hides the candidate list, fills the
		// search box and searches, and all four matches contain that word.
		speak.performItemClick(null, 1, 1);
		assertEquals(View.GONE, speak.getVisibility());
		assertEquals("超市", ((EditText) a.findViewById(R.id.params)).getText().toString());
		StandIn.waitFor(() -> rows(a).getCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertTrue(text(row(a, i), R.id.textName).contains("超市"));
		}
	}

	@Test
	public void newCustomerIsSavedAndFoundAndMissingFieldsGiveToasts() {
		CustomerListActivity a = open(new Intent());
		a.findViewById(R.id.bt_right).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The result is later fed back with this same intent and the new screen's result.
		assertEquals(123, started.requestCode);
		NewCustom nc = Robolectric.buildActivity(NewCustom.class, started.intent).setup().get();

		// Fields are checked in order: an empty code toasts first, then the empty name once a code
		// is set; neither closes the screen.
		nc.findViewById(R.id.btn_ok).performClick();
		assertEquals("客户编码不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) nc.findViewById(R.id.cust_no)).setText("C100");
		nc.findViewById(R.id.btn_ok).performClick();
		assertEquals("客户名称不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(nc.isFinishing());

		// A code the server already has: its refusal is shown and the screen stays.
		((EditText) nc.findViewById(R.id.cust_no)).setText("C001");
		((EditText) nc.findViewById(R.id.cust_name)).setText("王'记便利店");
		// C001 already exists in the seed data, so the server refuses and its message shows in a
		// dialog.
		nc.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("客户编码C001已存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(nc.isFinishing());

		// The apostrophe is not sent; the list searches for the name as it was saved. A save lost to
		// the network says so and leaves the screen open.
		((EditText) nc.findViewById(R.id.cust_no)).setText("C100");
		((EditText) nc.findViewById(R.id.cust_contact)).setText("王芳");
		((EditText) nc.findViewById(R.id.cust_phone)).setText("13700000001");
		// The save runs with the server down, so it toasts connect_error and the screen stays
		// open; the same click after the restart succeeds and finishes it.
		StandIn.outage(() -> {
			nc.findViewById(R.id.btn_ok).performClick();
			StandIn.waitFor(() -> nc.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(nc.isFinishing());
		nc.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor(nc::isFinishing);
		assertEquals("新增客户成功", ShadowToast.getTextOfLatestToast());

		// Hands the add screen's result back to the list as the system would, which must leave
		// exactly one matching row.
		shadowOf(a).receiveResult(started.intent, shadowOf(nc).getResultCode(), shadowOf(nc).getResultIntent());
		StandIn.waitFor(() -> rows(a).getCount() == 1);
		assertEquals("王记便利店", text(row(a, 0), R.id.textName));
		assertEquals("王芳", text(row(a, 0), R.id.textContact));
	}

	@Test
	public void noMatchShowsTheServersMessageAndAnExpiredSessionTheTimeoutDialog() {
		CustomerListActivity a = open(new Intent());
		search(a, "不存在的客户");
		StandIn.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(a).getCount());

		// Overwrites the session stored in KdAppCls, so the next search is refused and the session
		// time-out dialog appears.
		KdAppCls.LoginSession = "expired";
		search(a, "");
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.alert_session_time_out),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pickerReturnsTheTappedCustomer() {
		// Key_Mode 4 opens the list as a picker: the back button shows, and a tapped row becomes
		// the result.
		CustomerListActivity a = open(new Intent().putExtra("Key_Mode", 4));
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.listViewCustomer);
		// Position 0 is the list's header row.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Customer c = (Customer) shadowOf(a).getResultIntent().getSerializableExtra("Customer");
		// List position 2 is the second customer, whose ID is 2.
		assertEquals(2, c.getCustomerID());
		assertEquals("物美便利(海淀店)", c.getCustomerName());
	}

	@Test
	public void backClosesThePickerAtOnceButTheTabOnlyOnTheSecondPress() {
		CustomerListActivity picker = open(new Intent().putExtra("Key_Mode", 4));
		// The picker finishes on the first back press; the tab only toasts on the first and
		// finishes on the second.
		pressBack(picker);
		assertTrue(picker.isFinishing());

		CustomerListActivity tab = open(new Intent());
		pressBack(tab);
		assertFalse(tab.isFinishing());
		assertEquals("连按2次退出程序", ShadowToast.getTextOfLatestToast());
		pressBack(tab);
		assertTrue(tab.isFinishing());
	}

	private static void pressBack(Activity a) {
		// Sends a whole press, down then up, so handling tied to either event is reached.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void callingTheCustomerOffersTheDialIntent() {
		CustomerListActivity a = open(new Intent());
		// The first row's phone area asks for confirmation in a dialog showing the number; the
		// positive button must start a dial intent with a tel: URI, not place a call.
		row(a, 0).findViewById(R.id.layoutphone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13801001001", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so work the button posted to the main looper runs before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13801001001", dial.getDataString());
	}
}
