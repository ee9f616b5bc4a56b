/*
 * Central store of fixed values for the sale app: the preference and log name, intent extra keys
 * with the screen mode codes, a broadcast action with its operation codes, the version check
 * address and number, right keys and message codes. Two fields, currentAccount (starting at 1) and
 * selectMaterialType (starting at -1), are not final, and neither is CHECK_VERSION_API_URL. They
 * act as process-wide mutable state that any class can read or overwrite.
 */
package com.dornemex.kisflag.common;

public class Const {
	
	// SharedPerferenceKey
	public static final String	PREFS_NAME 					= "KISFLAGSALE";
	
	// Log
	public static final String	TAG							= "KISFLAGSALE";
	
	// APP版本名称
	public static final String	APPAPKNAME					= "KISQJSaler.apk";
	
	// Activity ID
	public static final String	ID_MATERIALTABACTIVITY		= "MaterialTabActivity";						
	
    public static final String	ID_MATERIALLISTACTIVITY		= "MaterialListActivity";		

    // Activity 传递参数
	public static final String	KEY_PRICEPOLICY				= "PricePolicy";
	/**
	 * Extra key whose value is one of the MODE_ codes below, 0 through 4.
	 */
	public static final String	KEY_MODE					= "Key_Mode";
	public static final int     MODE_DEFALUT		        = 0;
	public static final int	 	MODE_VIEW					= 1;
	public static final int     MODE_ADD            		= 2;
	public static final int     MODE_EDIT					= 3;
	public static final int     MODE_F7					    = 4;
	
	// 提交单据后，向MaterialActivity发广播的Action名称
	public static final String  SO_BROADCAST_ACTION         = "com.dornemex.scm.so.operator";

	/**
	 * Operation codes 1 to 4; each is distinct, so a receiver can switch on them.
	 */
	public static final int     SO_ADD                      = 1;
	public static final int     SO_DELETE                   = 2;
	public static final int     SO_CLEAR                    = 3;
	public static final int     SO_SELECT_MATERIAL          = 4;
	
	// 当前选中的账套ID
	public static int			currentAccount				= 1;
	
	// 在物料页面，记录当前选中的MaterialTab位置
	public static int			selectMaterialType          = -1;
	
	// Version
	public static String        CHECK_VERSION_API_URL		= "http://download.example/download/KisQJSaler_Android.json"; // KIS Flag 最新版本号API
	public static final int     ServerVersionNum			= 180;
	
	public static final String RIGHT_INVENTRY_VIEW = "scm_inventory_view";
	public static final String RIGHT_CUSTOMER_VIEW = "scm_customer_view";
	public static final String RIGHT_AR_VIEW = "scm_ar_view";
	public static final String RIGHT_AP_VIEW = "scm_ap_view";
	public static final String RIGHT_SORDER_VIEW = "scm_sorder_view";
	public static final String RIGHT_SORDER_ADD = "scm_sorder_add";
	public static final String RIGHT_SORDER_EDIT = "scm_sorder_edit";
	public static final String RIGHT_CUSTOMERPRICE_VIEW = "scm_customerprice_view";
	public static final String RIGHT_SUPPLYPRICE_VIEW = "scm_supplyprice_view";
	
	/**
	 * Consecutive message codes 118 to 121, kept apart from the smaller codes above.
	 */
	public static final int HAND_ERROR =118;
	public static final int HAND_DOING =119;
	public static final int HAND_DONE =120;
	public static final int HAND_THEEAD =121;
	
}
