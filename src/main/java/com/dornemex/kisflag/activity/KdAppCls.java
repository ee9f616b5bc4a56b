/*
 * Holds the process-wide state that the screens share across logins. This covers the server
 * address, the session, the bill being edited or copied, rows waiting for the cart, the picked
 * batch and the bills to print. InitApp is the one place that returns these fields to their
 * declared start values. The static helpers read and write the preferences file, issue a local
 * draft code per bill type under the class lock, trim number texts for display and start speech
 * input.
 */
package com.dornemex.kisflag.activity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.widget.TabHost;
import android.widget.Toast;

import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.BillHead;
import com.dornemex.kisflag.data.entity.SaleOrder;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.util.HttpUtil;
import com.dravevex.utils.AndroidUtils;

/**
 * State shared by the screens of one run (server address, login, the bills being handed to the
 * cart) and small helpers for preferences, bill codes and number texts.
 */
public class KdAppCls {

	// 服务器地址: NetSetting saves them as "ip"/"port"; null means not read from the settings yet.
	public static String Ip;
	public static String Port;

	/**
	 * MainAfterLogin.doAfterLogin copies these from the shell's current user, and InitApp blanks
	 * them again.
	 */
	public static String UserName = "";
	public static String PassWord = "";
	// Prefix of every request body ("<session>*KD*<json>"), the data of the Login reply.
	public static String LoginSession = "";

	// 服务器日期 yyyy-MM-dd, the bill date; MainActivity replaces it with the server's.
	public static String ServerDate = Utility.nowDateString();

	// 打印机每行字节数
	public static int LINE_BYTE_SIZE = 32;

	public static Handler handler;
	public static Handler hisHandler;
	public static Handler editHandler;

	public static TabHost tabHost;

	// Hand-over from the history screens to the cart: 1 = a bill was chosen; 1 = edit, 2 = copy;
	// the bill type to show (1 订单, 2 出库单, -1 none).
	public static int ViewResultCode = 0;
	public static int loadBillType = 0;
	public static int BillType = -1;
	public static BillHead billHead = new BillHead();

	// Rows added from the material screens, waiting for the cart.
	public static ArrayList<TheRecordOfSO> tmpRecordListBill = new ArrayList<TheRecordOfSO>();
	public static ArrayList<TheRecordOfSO> tmpRecordListStock = new ArrayList<TheRecordOfSO>();
	/**
	 * This is an alias, not a third list. Adding through it adds to whichever of the two lists it
	 * points at, and InitApp points it back at tmpRecordListBill.
	 */
	public static ArrayList<TheRecordOfSO> tmpRecordLst = tmpRecordListBill;

	public static int curCustidBill = 0;
	public static int curCustidStock = 0;

	// The batch picked in SelectBatchNoActivity, read once by MaterialAddToCart.
	public static boolean bActivityResult = false;
	public static String ActivityResultSelectData = "";
	public static int ActivityResultSelectIndex = -1;

	// 待打印单据
	public static ArrayList<SaleOrder> paperNoList = new ArrayList<SaleOrder>();

	// Local draft code of the current bill of each bill type.
	private static HashMap<Integer, String> curBillCodes = new HashMap<Integer, String>();
	/**
	 * Last millisecond used for a bill code, read and written only inside the synchronized
	 * GetCurBillCode. InitApp does not reset it, so codes keep increasing within a run, even
	 * across a relogin.
	 */
	private static long lastBillStamp = 0;

	/**
	 * http://ip:port/Kis/FlagSaler/, the address every action name is appended to.
	 */
	public static String GetBaseUrl() {
		// The address is read once and cached, so a later change to the saved ip or port takes
		// effect only after InitApp nulls both fields. An unsaved setting comes back as "" rather
		// than null, so it is not re-read on every call.
		if (Ip == null || Port == null) {
			Context ctx = AndroidUtils.getContext();
			Ip = GetKeySharedPreferencesStr(ctx, "ip");
			Port = GetKeySharedPreferencesStr(ctx, "port");
		}
		return "http://" + Ip + ":" + Port + HttpUtil.DATA_FACE;
	}

	/**
	 * Forgets the session and every bill in hand (logout). The server address is read from the
	 * settings again by the next request.
	 */
	public static void InitApp() {
		// Handlers, tabHost and LINE_BYTE_SIZE are not reset here, so they survive a logout.
		Ip = null;
		Port = null;
		UserName = "";
		PassWord = "";
		LoginSession = "";
		ServerDate = Utility.nowDateString();
		ViewResultCode = 0;
		loadBillType = 0;
		BillType = -1;
		billHead = new BillHead();
		// The lists are emptied in place rather than replaced, so any screen still holding a
		// reference to one of them sees it empty too.
		tmpRecordListBill.clear();
		tmpRecordListStock.clear();
		tmpRecordLst = tmpRecordListBill;
		curCustidBill = 0;
		curCustidStock = 0;
		bActivityResult = false;
		ActivityResultSelectData = "";
		ActivityResultSelectIndex = -1;
		paperNoList.clear();
		curBillCodes.clear();
		// The home currency belongs to the account set of this login.
		SCMHelper.currency = null;
	}

	/**
	 * A setting in Const.PREFS_NAME; "0" when it was never saved.
	 */
	public static String GetKeySharedPreferences(Context ctx, String key) {
		return ctx.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "0");
	}

	/**
	 * A setting in Const.PREFS_NAME; "" when it was never saved.
	 */
	public static String GetKeySharedPreferencesStr(Context ctx, String key) {
		return ctx.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void SetKeySharedPreferences(Context ctx, String key, String value) {
		ctx.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/**
	 * 辅助单位折算方式: 1 keeps the second-unit quantity, 0 (the default) keeps the rate.
	 */
	public static int GetSecUnitCalcType(Context ctx) {
		// The "0" default of GetKeySharedPreferences makes an unsaved setting parse as 0. A saved
		// text that is not an integer throws NumberFormatException.
		return Integer.parseInt(GetKeySharedPreferences(ctx, "SecUnitCalcType"));
	}

	/**
	 * Drops trailing zeros and a trailing dot: "2.50" → "2.5", "3.00" → "3".
	 */
	public static String formatZeroAndDot(String s) {
		// The dot check keeps whole numbers intact; without it "100" would become "1". A dot at
		// index 0, as in ".50", also skips trimming, while "0.000" ends as "0".
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+$", "");
			s = s.replaceAll("\\.$", "");
		}
		return s;
	}

	/**
	 * A computed quantity or rate rounded to four decimals, without trailing zeros:
	 * "3.3333333333" → "3.3333".
	 */
	public static String formatZeroAndDot2(String s) {
		// ROUND_HALF_UP rounds a five in the fifth decimal up: "2.50005" → "2.5001". A text that
		// is not a number throws NumberFormatException.
		return new BigDecimal(s).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString();
	}

	/**
	 * The keypad's start text for a double: "5.0" → "5", never in exponent form.
	 */
	public static String DealDoubleStr(String s) {
		// toPlainString is what turns "1.0E7" into "10000000"; stripTrailingZeros alone would
		// leave 1E+7.
		return new BigDecimal(s).stripTrailingZeros().toPlainString();
	}

	/**
	 * A stock place name for display: blank when there is none ("*", null or "null").
	 */
	public static String dealStrFName(String s) {
		if (s == null) {
			return "";
		}
		s = s.trim();
		if (s.equals("*") || s.equals("null")) {
			return "";
		}
		return s;
	}

	public static String GetTodayStr() {
		return Utility.nowDateString();
	}

	/**
	 * The local code of the bill now in the cart of that type; a new one is issued when there is
	 * none, and kept until ClearCurBillCode.
	 */
	public static synchronized String GetCurBillCode(int billType, Context ctx) {
		String code = curBillCodes.get(billType);
		// An empty string counts as no code, so SetCurBillCode(type, "") makes the next call issue
		// a fresh one.
		if (code == null || code.equals("")) {
			// Taking the max with lastBillStamp + 1 keeps codes distinct when two are issued in
			// the same millisecond or the clock steps back. For example, last 1000 and now 1000
			// give stamp 1001.
			long stamp = Math.max(System.currentTimeMillis(), lastBillStamp + 1);
			lastBillStamp = stamp;
			// Type 2 gets "OUT" and every other type, including -1, gets "SO". The prefix is
			// followed by the stamp as 17 digits of local yyyyMMddHHmmssSSS time.
			code = (billType == 2 ? "OUT" : "SO")
					+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(stamp));
			curBillCodes.put(billType, code);
		}
		return code;
	}

	public static synchronized void SetCurBillCode(int billType, String code) {
		curBillCodes.put(billType, code);
	}

	public static synchronized void ClearCurBillCode(int billType) {
		curBillCodes.remove(billType);
	}

	/**
	 * Starts speech recognition; the caller reads RecognizerIntent.EXTRA_RESULTS in
	 * onActivityResult under requestCode.
	 */
	public static void speakInput(Activity activity, int requestCode) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要查询的内容");
		try {
			// If no speech recognizer is installed, this throws ActivityNotFoundException. The
			// toast is then the only result, and onActivityResult is not called for this request.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未找到语音识别程序", Toast.LENGTH_SHORT).show();
		}
	}
}
