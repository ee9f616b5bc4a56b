package com.dornemex.kisflag.activity;

import static com.dornemex.kisflag.activity.HistoryActivityTest.adapter;
import static com.dornemex.kisflag.activity.HistoryActivityTest.history;
import static com.dornemex.kisflag.activity.HistoryActivityTest.openOrdersTab;
import static com.dornemex.kisflag.activity.HistoryActivityTest.row;
import static com.dornemex.kisflag.activity.HistoryActivityTest.rows;
import static com.dornemex.kisflag.activity.HistoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.bluetooth.DeviceListActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Printing the bills chosen in the orders tab on a Bluetooth printer (Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

	/**
	 * Holds bytes across receipt() calls, because reading drains the socket's sink; without it a
	 * later call would lose what an earlier one consumed. Each test gets a new instance, so it
	 * starts empty.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.login("admin", "123456");
		// Switched on in setUp, before any screen in the test is built.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Ticks the bill in the orders tab, presses print and opens the print screen it asks for. */
	private static BluetoothPrint printFromHistory(String orderNo) {
		HistoryActivity h = history(openOrdersTab("0"));
		// A bill number starting with XOUT means type 2, which shows only after the stock button
		// is pressed; any other number is type 1. For example, XOUT000003 gives 2 and SEORD000002
		// gives 1, and the started intent's BillType must match.
		int billType = orderNo.startsWith("XOUT") ? 2 : 1;
		if (billType == 2) {
			h.findViewById(R.id.btnStock).performClick();
			StandIn.waitFor(() -> rows(h).contains(orderNo));
		}
		row(h, orderNo).findViewById(R.id.btn_listItemCheck).performClick();
		h.findViewById(R.id.button_print).performClick();
		// getNextStartedActivity removes the intent it returns, so this reads the print request
		// made by the click above.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(billType, intent.getIntExtra("BillType", 0));
		return Robolectric.buildActivity(BluetoothPrint.class, intent).setup().get();
	}

	/** Ticks the bills in the orders tab (the setting given), presses print and opens the print screen it asks for. */
	private static BluetoothPrint printScreenOf(String setting, String... orderNos) {
		// Unlike printFromHistory it never presses the stock button or checks BillType, so it
		// suits bills shown in the default tab; the setting goes to openOrdersTab as given.
		HistoryActivity h = history(openOrdersTab(setting));
		for (String orderNo : orderNos) {
			row(h, orderNo).findViewById(R.id.btn_listItemCheck).performClick();
		}
		h.findViewById(R.id.button_print).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(BluetoothPrint.class, intent).setup().get();
	}

	private static BluetoothDevice device(String address, String name) {
		// newInstance gives a device with only an address; the name is set on its shadow, and a
		// device left without one stays unnamed, as in the scan test.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** What reached the printer so far, as the GBK text the printer reads. */
	private String receipt(BluetoothPrint print) {
		// Reaches BluetoothPrint's mService and its mSocket by reflection; before any connection
		// the socket is null and only bytes drained earlier are returned.
		Object service = ReflectionHelpers.getField(print, "mService");
		BluetoothSocket socket = ReflectionHelpers.getField(service, "mSocket");
		if (socket != null) {
			try {
				InputStream sink = shadowOf(socket).getOutputStreamSink();
				// available() counts bytes already written, so the loop copies what is there
				// without blocking for more.
				while (sink.available() > 0) {
					printed.write(sink.read());
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		// Decoding the whole buffer each time keeps a two-byte GBK character whole even if one
		// drain ended in the middle of it.
		return new String(printed.toByteArray(), Charset.forName("GBK"));
	}

	@Test
	public void printsTheCurrentBillOnThePrinterChosenInTheDeviceList() {
		// Two bonded devices, so the list shows both; the one whose address ends in 02 is the one
		// that must end up saved.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(
				Arrays.asList(device("00:11:22:33:44:01", "扫码枪"), device("00:11:22:33:44:02", "票据打印机"))));
		BluetoothPrint print = printFromHistory("SEORD000002");
		// Waits for the bill's single line to load before reading the header and printing.
		StandIn.waitFor(() -> adapter((ListView) print.findViewById(R.id.bt_list)).getCount() == 1);
		assertEquals("物美便利(海淀店)", text(print, R.id.bt_custname));

		print.findViewById(R.id.bt_printsettings).performClick();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, settings).setup().get();
		StandIn.waitFor(() -> adapter((ListView) devices.findViewById(R.id.bt_device_list)).getCount() == 2);
		ListView list = (ListView) devices.findViewById(R.id.bt_device_list);
		// Rows are matched by name, not by position, because the bonded set is a HashSet with no
		// fixed order.
		for (int i = 0; i < 2; i++) {
			View row = adapter(list).getView(i, null, list);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("票据打印机")) {
				row.findViewById(R.id.bg).performClick();
			}
		}
		((EditText) devices.findViewById(R.id.bt_name)).setText("德诺商贸");
		// Returning must finish the device list and store the tapped device's address in the
		// preferences that the print screen reads.
		devices.findViewById(R.id.bt_return).performClick();
		assertTrue(devices.isFinishing());
		assertEquals("00:11:22:33:44:02", print.getSharedPreferences("kisFlagSalerConfig", 0).getString("btaddr", ""));

		// Bytes reach the socket from a background connection, so the wait looks for the receipt's
		// closing text. The asserts then check the header built from the name entered above, the
		// line (48.0 at 2.95 comes to 141.60), the total and the ESC-@ tail.
		print.findViewById(R.id.print_button_print1).performClick();
		StandIn.waitFor(() -> receipt(print).contains("谢谢!"));
		String text = receipt(print);
		assertTrue(text, text.startsWith("            德诺商贸\n客户:物美便利(海淀店)\n"));
		assertTrue(text, text.contains("销售单号:SEORD000002\n"));
		assertTrue(text, text.contains("绿茶500ml\n          48.0    2.95   141.60\n"));
		assertTrue(text, text.contains("合计:                     141.60\n"));
		assertTrue(text, text.endsWith("\n\n\n\u001b@"));
	}

	@Test
	public void printAllSendsTheReceiptOfEveryTickedBill() {
		// the printer as the device list stores it
		RuntimeEnvironment.getApplication().getSharedPreferences("kisFlagSalerConfig", 0).edit()
				.putString("btaddr", "00:11:22:33:44:02").putString("btname", "票据打印机").commit();
		// The printer was stored in the preferences above, so printing works without opening the
		// device list.
		BluetoothPrint print = printScreenOf("0", "SEORD000002", "SEORD000003");
		StandIn.waitFor(() -> adapter((ListView) print.findViewById(R.id.bt_list)).getCount() > 0);

		print.findViewById(R.id.print_button_print2).performClick();
		// split with limit -1 keeps trailing empty pieces, so two closing texts give three parts;
		// three means both receipts have arrived.
		StandIn.waitFor(() -> receipt(print).split("谢谢!", -1).length == 3);
		// Each receipt ends with the ESC-@ sequence. The default split drops the empty piece after
		// the last one, leaving exactly two.
		String[] receipts = receipt(print).split("\u001b@");
		assertEquals(2, receipts.length);
		List<String> billNos = new ArrayList<String>();
		for (String r : receipts) {
			// Cuts each receipt's bill-number line from its label to the line end; receipt order
			// is not assumed, so the lookup below goes by number.
			billNos.add(r.substring(r.indexOf("销售单号:"), r.indexOf("\n", r.indexOf("销售单号:"))));
		}
		assertTrue(billNos.toString(), billNos.containsAll(Arrays.asList("销售单号:SEORD000002", "销售单号:SEORD000003")));
		String third = receipts[billNos.indexOf("销售单号:SEORD000003")];
		assertTrue(third, third.startsWith("客户:华联超市(朝阳店)\n"));
		assertTrue(third, third.contains("合计:                     936.00\n"));
	}

	@Test
	public void pagingQuicklyShowsOnlyTheLinesOfTheBillShown() {
		// Three bills, and two next clicks made before any answer is handled; the screen must end
		// on SEORD000002 and show only that bill's one line, not lines from the bills passed over.
		BluetoothPrint print = printScreenOf("1", "SEORD000002", "SEORD000003", "SEORD000004");
		StandIn.waitForRequests();
		print.findViewById(R.id.next).performClick();
		print.findViewById(R.id.next).performClick();
		StandIn.waitForRequests();
		assertEquals("SEORD000002", text(print, R.id.bt_orderno));
		assertEquals(1, adapter((ListView) print.findViewById(R.id.bt_list)).getCount());
	}

	@Test
	public void aPrintLostToTheNetworkIsNotPrintedWithTheNextBillShown() {
		RuntimeEnvironment.getApplication().getSharedPreferences("kisFlagSalerConfig", 0).edit()
				.putString("btaddr", "00:11:22:33:44:02").commit();
		BluetoothPrint print = printScreenOf("0", "SEORD000002", "SEORD000003");
		StandIn.waitForRequests();
		// The print click runs while the server is down, and the wait is for the connection toast
		// and any requests to settle. After the restart, paging on must show the next bill's line
		// while nothing has reached the socket.
		StandIn.outage(() -> {
			print.findViewById(R.id.print_button_print1).performClick();
			StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已成功连接打印机"));
			StandIn.waitForRequests();
		});
		print.findViewById(R.id.next).performClick();
		StandIn.waitForRequests();
		assertEquals(1, adapter((ListView) print.findViewById(R.id.bt_list)).getCount());
		assertEquals("", receipt(print));
	}

	@Test
	public void printingWithNoPrinterSetAsksForOne() {
		// No btaddr is stored in this test, so the click must toast at once; the check needs no
		// wait.
		BluetoothPrint print = printFromHistory("SEORD000003");
		print.findViewById(R.id.print_button_print1).performClick();
		assertEquals("请先设置打印机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRedBillPrintsItsTotalLikeItsRows() {
		RuntimeEnvironment.getApplication().getSharedPreferences("kisFlagSalerConfig", 0).edit()
				.putString("btaddr", "00:11:22:33:44:02").commit();
		// An XOUT bill goes through the stock tab; both the header total and the printed total
		// read 33.60, padded to the same width as the totals of the other receipts.
		BluetoothPrint print = printFromHistory("XOUT000003");
		assertEquals("33.60", text(print, R.id.bt_tcost));
		StandIn.waitFor(() -> adapter((ListView) print.findViewById(R.id.bt_list)).getCount() == 1);
		print.findViewById(R.id.print_button_print1).performClick();
		StandIn.waitFor(() -> receipt(print).contains("谢谢!"));
		String text = receipt(print);
		assertTrue(text, text.contains("合计:                      33.60\n"));
	}

	/** The printer rows of the device list: name, and whether it is the checked one. */
	private static List<String> deviceRows(DeviceListActivity devices) {
		// Builds each row fresh from the adapter, so text and radio state follow its current data;
		// a checked row gets " ✓" added.
		ListView list = (ListView) devices.findViewById(R.id.bt_device_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			View row = adapter(list).getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name)).getText()
					+ (((RadioButton) row.findViewById(R.id.checked)).isChecked() ? " ✓" : ""));
		}
		return rows;
	}

	@Test
	public void aScanListsUnnamedPrintersAndKeepsTheChosenOneChecked() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(
				Arrays.asList(device("00:11:22:33:44:01", "扫码枪"), device("00:11:22:33:44:02", "票据打印机"))));
		// Built with no intent, straight into the device list, with two bonded devices.
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		StandIn.waitFor(() -> deviceRows(devices).size() == 2);
		// Picks whichever of the first two rows is not checked, since which one starts checked is
		// not fixed; tapping it must move the check there.
		int other = deviceRows(devices).get(0).endsWith(" ✓") ? 1 : 0;
		ListView list = (ListView) devices.findViewById(R.id.bt_device_list);
		adapter(list).getView(other, null, list).findViewById(R.id.bg).performClick();
		StandIn.waitFor(() -> deviceRows(devices).get(other).endsWith(" ✓"));
		String chosen = deviceRows(devices).get(other);

		// The refresh starts a scan, and the found and finished broadcasts are sent by hand with a
		// device that has an address but no name. That device must be added as the third row under
		// the asserted label, while the chosen row keeps its check.
		devices.findViewById(R.id.bt_refresh).performClick();
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				ShadowBluetoothDevice.newInstance("00:11:22:33:44:03")));
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		StandIn.waitFor(() -> deviceRows(devices).size() == 3);
		assertEquals("未知设备", deviceRows(devices).get(2));
		assertEquals(chosen, deviceRows(devices).get(other));
	}
}
