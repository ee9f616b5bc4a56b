/*
 * Parses an account row from JSON in valueOf and passes it between screens as a Parcelable.
 * toString gives the name, so a list adapter shows it as the row text.
 */
package com.dornemex.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

/**
 * An account set (账套) of the business server, one row of its AccountList reply:
 * {"AcctID":1,"AcctNo":"001","AcctName":"..."}.
 */
public class Account implements Parcelable {

	private int accountID;
	private String accountNo;
	private String accountName;

	public Account() {
	}

	/**
	 * Any missing or wrongly typed field fails the whole parse: the error is logged and null
	 * returned, so callers must check.
	 */
	public static Account valueOf(JSONObject jo) {
		try {
			Account acct = new Account();
			acct.accountID = jo.getInt("AcctID");
			acct.accountNo = jo.getString("AcctNo");
			acct.accountName = jo.getString("AcctName");
			return acct;
		} catch (Exception e) {
			Log.i("Account", "Error parsing JSON Account object");
			return null;
		}
	}

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The row text of the account list.
	 */
	@Override
	public String toString() {
		return accountName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order of ID, number, then name must match the read order in CREATOR.
		dest.writeInt(accountID);
		dest.writeString(accountNo);
		dest.writeString(accountName);
	}

	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

		@Override
		public Account createFromParcel(Parcel in) {
			// Reads the fields back in the order writeToParcel wrote them.
			Account acct = new Account();
			acct.accountID = in.readInt();
			acct.accountNo = in.readString();
			acct.accountName = in.readString();
			return acct;
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};
}
