/*
 * Before every test, starts and logs into the StandIn server, points the picture folder at a
 * temporary directory, and opens MainActivity on its material tab. It waits there until the list
 * shows ten rows and their pictures are saved; after each test it resets the static app state.
 * Subclasses reach pages through page, read list adapters with items, rows, rowView and texts, and
 * pick from list dialogs with choose. requested stores the request it matches in the request
 * field, and started and returnResult rely on that, so a result always answers the most recently
 * matched request.
 */
package com.dornemex.kisflag.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.data.entity.MaterialInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The materials tab as MainActivity shows it, after a login to the stand-in server. */
abstract class MaterialScreens {

	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	ActivityController<MainActivity> main;
	MaterialTabGroup group;
	MaterialListActivity list;

	@Before
	public void openMaterialTab() {
		StandIn.start();
		StandIn.login("admin", "123456");
		// Set before MainActivity is built, so the list's pictures are written into this test's
		// folder.
		SCMHelper.SCM_FILE_PATH = pictures.getRoot().getPath() + "/";
		// as on a device: no picture file, no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().getTabHost().setCurrentTabByTag("material");
		group = (MaterialTabGroup) main.get().getCurrentActivity();
		list = (MaterialListActivity) page("MaterialListActivity");
		// The first page holds 10 rows; the wait covers the list request.
		StandIn.waitFor(() -> rows(list.findViewById(com.dornemex.kisflag.R.id.listViewStore)).size() == 10);
		// the rows' pictures are fetched and saved before a test binds the rows again: a row bound while
		// its picture file is half written would have Robolectric's decoder throw on the half file
		StandIn.waitForRequests();
	}

	@After
	public void stop() {
		StandIn.stop();
		// the bills in hand and the session are static: leave none to the next test
		KdAppCls.InitApp();
	}

	/**
	 * Pages of the materials tab group are found by the id the group started them under, such as
	 * MaterialListActivity.
	 */
	Activity page(String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	/** The items a list shows (header and footer rows left out), of the given type. */
	@SuppressWarnings("unchecked")
	static <T> List<T> items(View listView, Class<T> type) {
		ListAdapter a = ((ListView) listView).getAdapter();
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < a.getCount(); i++) {
			// isInstance drops header and footer items as well as null items.
			if (type.isInstance(a.getItem(i))) {
				out.add((T) a.getItem(i));
			}
		}
		return out;
	}

	static List<Object> rows(View listView) {
		return items(listView, Object.class);
	}

	/** A row view of a list, bound by its adapter at that position. */
	static View rowView(View listView, int position) {
		ListView lv = (ListView) listView;
		// A null convertView makes the adapter inflate and bind a new view each time, so the row
		// never shares a view with the on-screen list.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The texts of one view of every row a list shows. */
	static List<String> texts(View listView, int id) {
		ListView lv = (ListView) listView;
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = rowView(lv, i).findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString().trim());
			}
		}
		return out;
	}

	/** Opens a material of the list (tapping its row): the detail with its stock and price tabs. */
	MaterialTabActivity openMaterial(String name) {
		ListView lv = (ListView) list.findViewById(com.dornemex.kisflag.R.id.listViewStore);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Every row with a matching name is tapped, so names are expected to be unique.
			if (item instanceof MaterialInformation && ((MaterialInformation) item).getMaterialName().equals(name)) {
				rowView(lv, i).findViewById(com.dornemex.kisflag.R.id.itemLayout).performClick();
			}
		}
		return (MaterialTabActivity) page("MaterialTabActivity");
	}

	/** Waits for the list dialog with this title and taps its entry; returns the entry it had checked. */
	static int choose(String title, int item) {
		// The wait checks title and visibility, because an earlier dialog can still be the latest
		// one.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Read before the item click, which may change the check or dismiss the dialog.
		int checked = ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return checked;
	}

	ShadowActivity mainShadow() {
		return shadowOf((Activity) main.get());
	}

	/**
	 * The intent-for-result last matched by requested; started and returnResult both read it.
	 */
	private IntentForResult request;

	/** The next screen the app asked for with this action or class. */
	Intent requested(String actionOrClass) {
		// Pops recorded start-for-result intents until one matches by action or component class;
		// the skipped ones are gone, and if none matches, request is null and reading its intent
		// throws.
		do {
			request = mainShadow().getNextStartedActivityForResult();
		} while (request != null && !actionOrClass.equals(request.intent.getAction())
				&& (request.intent.getComponent() == null
						|| !actionOrClass.equals(request.intent.getComponent().getClassName())));
		return request.intent;
	}

	/** The screen the app started, running. */
	<T extends Activity> T started(Class<T> type) {
		// Built from the recorded intent, so the activity sees the extras the app passed.
		return Robolectric.buildActivity(type, requested(type.getName())).setup().get();
	}

	/**
	 * Hands a result back as the system does: to MainActivity for the page of its "material" tab
	 * that asked for it, through the dispatch ActivityGroup routes to its pages (Robolectric's
	 * receiveResult drops the embedded target).
	 */
	void returnResult(int resultCode, Intent data) {
		// Called by reflection with the tab id as the embedded target, the last request code, and
		// ACTIVITY_RESULT as the reason, so ActivityGroup routes the result to the page that
		// asked.
		ReflectionHelpers.callInstanceMethod(main.get(), "dispatchActivityResult",
				ClassParameter.from(String.class, "material"),
				ClassParameter.from(int.class, request.requestCode),
				ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	void returnResult(Activity finished) {
		// Passes on the result code and intent the finished activity set with setResult.
		returnResult(shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
