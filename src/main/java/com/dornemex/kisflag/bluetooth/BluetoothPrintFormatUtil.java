/*
 * Builds receipt text laid out by GBK byte width rather than character count: a centred title,
 * paired left/right lines and four-column item rows. Every width comes from
 * KdAppCls.LINE_BYTE_SIZE at call time, and all padding is made of spaces sized by byteLength.
 */
package com.dornemex.kisflag.bluetooth;

import com.dornemex.kisflag.activity.KdAppCls;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 小票排版：打印机按GBK字节计宽，每行KdAppCls.LINE_BYTE_SIZE字节（汉字2字节，字母数字1字节）。
 */
public class BluetoothPrintFormatUtil {

	/** 标题居中，不带换行 */
	public static String printTitle(String title) {
		// At 32 bytes, a 6-byte title gets (32 − 6) / 2 = 13 spaces. A title wider than the line
		// gets none, because spaces ignores a negative count.
		int space = (KdAppCls.LINE_BYTE_SIZE - byteLength(title)) / 2;
		return spaces(space) + title;
	}

	/** 每行左边为left的第i项(键+值)，右边为right的第i项右对齐，每行以换行结束 */
	public static String printSymmetryMSG(LinkedHashMap<String, String> leftMsgMap,
			LinkedHashMap<String, String> rightMsgMap) {
		List<String> lefts = joined(leftMsgMap);
		List<String> rights = joined(rightMsgMap);
		StringBuilder sb = new StringBuilder();
		int lines = Math.max(lefts.size(), rights.size());
		for (int i = 0; i < lines; i++) {
			String left = i < lefts.size() ? lefts.get(i) : "";
			String right = i < rights.size() ? rights.get(i) : "";
			int space = KdAppCls.LINE_BYTE_SIZE - byteLength(left) - byteLength(right);
			// At least one space separates the two halves, so a 20-byte left and a 16-byte right
			// give a 37-byte line instead of running together.
			sb.append(left).append(spaces(Math.max(space, 1))).append(right).append("\n");
		}
		return sb.toString();
	}

	/** 一行商品：四列各占四分之一行宽，居中对齐表头"商品 数量 单价 金额"；名称放不下时单独占一行 */
	public static String printBody(String name, String qty, String price, String cost) {
		int col = KdAppCls.LINE_BYTE_SIZE / 4;
		StringBuilder sb = new StringBuilder();
		if (byteLength(name) > col) {
			// A name over col bytes (8 at 32) prints whole on its own line. The numbers then start
			// one column in on the next line.
			sb.append(name).append("\n").append(spaces(col));
		} else {
			sb.append(center(name, col));
		}
		sb.append(center(qty, col)).append(center(price, col)).append(center(cost, col));
		return trimRight(sb.toString()) + "\n";
	}

	private static List<String> joined(Map<String, String> map) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			list.add(e.getKey() + e.getValue());
		}
		return list;
	}

	private static String center(String s, int width) {
		int space = width - byteLength(s);
		if (space <= 0) {
			return s + " ";
		}
		// The odd space goes on the right: "2" in an 8-byte column gets 3 spaces before and 4
		// after.
		return spaces(space / 2) + s + spaces(space - space / 2);
	}

	private static String trimRight(String s) {
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ') {
			end--;
		}
		return s.substring(0, end);
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static int byteLength(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// GBK counts a Chinese character as 2 bytes and ASCII as 1. If GBK is unsupported, the
			// char count is used instead.
			return s.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			return s.length();
		}
	}
}
