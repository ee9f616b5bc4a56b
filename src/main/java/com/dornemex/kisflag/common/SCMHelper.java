/*
 * Static helpers shared across screens: a currency list with one special entry, a lookup in the
 * rights map, and work on files in external storage. currency_list is filled elsewhere.
 * getCurrencyList and getZhCurrency both look for the entry whose ID is -9999 and cache it in
 * currency, and getCurrencyList also takes that entry out of the list. The storage helpers build
 * on SCM_FILE_PATH, which is fixed once when the class loads.
 */
package com.dornemex.kisflag.common;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.dornemex.kisflag.data.entity.Currency;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SCMHelper {
	/**
	 * Computed once at class load; if storage is not mounted, getSdcardPath gives an empty string
	 * and the path starts at the root as "/kingdee/scm/".
	 */
	public static String					SCM_FILE_PATH	= getSdcardPath() + "/kingdee/scm/"; 
	
	public static ArrayList<Currency>	currency_list	= new ArrayList<Currency>();
	
	public static Currency				currency		= null;
	
	/**
	 * Each call removes the cached -9999 entry from the shared list, so later calls, and
	 * getZhCurrency, still reach it through the currency field rather than the list.
	 */
	public static ArrayList<Currency> getCurrencyList() {
		for (Currency currencyTemp : currency_list) {
			if (currencyTemp.getCurrencyID() == -9999) {
				currency = currencyTemp;
				break;
			}
		}
		currency_list.remove(currency);
		return currency_list;
	}
	
	public static Currency getZhCurrency() {
		if (currency == null) {
			for (Currency currencyTemp : currency_list) {
				if (currencyTemp.getCurrencyID() == -9999) {
					currency = currencyTemp;
					return currency;
				}
			}
		}
		return currency;
	}
	
	public static HashMap<String, Integer>	rightsMap;
	
	/**
	 * 判断当前用户是否有权限
	 * @param key 权限key
	 * @return
	 */
	public static boolean isHasRight(String key) {
		// True only when the map holds the key with the value 1; a null map, a missing key or any
		// other value gives false, and the first two cases are logged.
		boolean isRight = false;
		if (rightsMap == null) {
			Log.d("SCMHelper", "权限不存在, rightsMap = null!");
		} else {
			if (!rightsMap.containsKey(key)) {
				Log.d("SCMHelper", "未获取到key = " + key + "的权限");
			} else {
				int status = rightsMap.get(key).intValue();
				if (status == 1) {
					isRight = true;
				}
			}
		}
		return isRight;
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named fileName plus ".jpg" under SCM_FILE_PATH,
	 * creating the folders first; IO errors are printed, not thrown, and the stream is closed in
	 * finally.
	 */
	public static void saveImageToSD(String fileName, Bitmap bmp) {
		File file = new File(SCM_FILE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File imageFile = new File(file, fileName + ".jpg");
		FileOutputStream fOut = null;
		try {
			imageFile.createNewFile();
			fOut = new FileOutputStream(imageFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 取SD卡路径
	 **/
	public static String getSdcardPath() {
		String sdcard = "";
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDCard) {
			// 获取SDCard的根目录
			sdcard = Environment.getExternalStorageDirectory().getPath();
		}
		return sdcard;
	}
	
	/**
	 * 自定义递归函数：计算某个文件夹的大小
	 * @param f 文件夹
	 * @return 文件夹大小
	 * @throws Exception
	 */
	public static long getFileSize(File f) throws Exception {
		// Sums file lengths recursively; a null listing, as for a plain file or an unreadable
		// folder, counts as 0.
		long size = 0;
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		} else {
			return 0;
		}
	}
	
	/**
	 * 删除文件夹
	 * @param file 文件夹
	 * @throws Exception
	 */
	public static void deleteFile(File file) throws Exception {
		if (file.exists()) {//判断文件是否存在 
			File flist[] = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				flist[i].delete();
			}
		}
	}
	
	/**
	 * 格式化单位
	 * @param fileS 文件夹大小
	 */
	public static String FormetFileSize(long fileS) {
		// "#0" prints no decimals: 3000 bytes is 2.93 K and prints as "3K".
		DecimalFormat df = new DecimalFormat("#0");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
}
