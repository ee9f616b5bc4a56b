/*
 * Builds the app's dialogs from a Context and listeners the caller supplies: a session timeout
 * notice, an offer to dial, a yes/no choice, a single-choice list and a date picker. The methods
 * keep no state and share nothing. The listeners they attach run on the UI thread when the user
 * presses a button or taps an item.
 */
package com.dornemex.kisflag.util;

import java.util.Calendar;
import java.util.List;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dornemex.helper.AlertBaseFactory;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.activity.SCMLoginActivity;

/**
 * The app's dialogs. Each method returns the dialog unshown: callers show it or hand it back
 * from onCreateDialog.
 */
public class AlertFactory extends AlertBaseFactory {

	/**
	 * Receives the tapped position from a list built by makeSelectDilaog, which is that item's
	 * index in the list passed in.
	 */
	public interface OnChoicedListener {
		void onChoiced(DialogInterface dialog, int which);
	}

	/**
	 * The server answered that the session has expired: OK opens the login screen over the
	 * others, as the menu logout does.
	 */
	public static Dialog makeTimeoutDilaog(final Context ctx) {
		// The title, message and OK listener go to the base factory's makeDilaog. The listener
		// captures ctx and uses it to start the login screen.
		return makeDilaog(ctx, ctx.getString(R.string.error_session_time_out),
				ctx.getString(R.string.alert_session_time_out), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, SCMLoginActivity.class);
						// CLEAR_TOP finishes every activity above an existing login screen in the
						// task, so Back from login does not return to the expired pages.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(intent);
					}
				});
	}

	/**
	 * Offers to call the number: "call" opens the dialer with it.
	 */
	public static Dialog makeCallDialog(final Context ctx, String title, final String phone) {
		// Cancel has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(phone)
				.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only fills in the dialer and the user still places the call,
						// so no call permission is needed here.
						ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create();
	}

	public static Dialog makeDecideDialog(Context ctx, String title, String message,
			DialogInterface.OnClickListener callback) {
		// Passes null as the last argument of the fuller overload.
		return makeDecideDialog(ctx, title, message, callback, null);
	}

	/**
	 * A single-choice list of the items' texts; a tap hands the position to the listener and
	 * closes the dialog.
	 */
	public static Dialog makeSelectDilaog(Context ctx, String title, List<?> items, int checked,
			final OnChoicedListener listener) {
		// String.valueOf shows each item's toString, and a null item shows as the text null.
		CharSequence[] texts = new CharSequence[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(items.get(i));
		}
		return new AlertDialog.Builder(ctx).setTitle(title)
				.setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tap both reports the choice and closes the dialog. There are no
						// buttons, so Back is the only way out without choosing.
						listener.onChoiced(dialog, which);
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * A date picker that starts at today.
	 */
	public static Dialog makeDateDilaog(Context ctx, DatePickerDialog.OnDateSetListener listener) {
		// Calendar months count from 0, as DatePickerDialog expects, so the month passes through
		// unchanged. Today is taken in the device's default time zone.
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(ctx, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
}
