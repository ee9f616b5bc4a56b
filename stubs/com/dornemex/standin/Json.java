// Stands in for the company's servers (part of the stand-in server): a small JSON reader and
// writer, since org.json is only a stub outside Android.
package com.dornemex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i < p.s.length()) {
			throw p.error("trailing text");
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(String text) {
		Object v = parse(text);
		if (!(v instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object");
		}
		return (Map<String, Object>) v;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(what + " at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		if (i >= s.length()) {
			throw error("unexpected end");
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect('}');
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> a = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return a;
			}
			while (true) {
				a.add(value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect(']');
					return a;
				}
			}
		}
		if (c == '"') {
			return string();
		}
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String num = s.substring(start, i);
		if (num.isEmpty()) {
			throw error("unexpected character");
		}
		if (num.matches("-?\\d+") && num.length() < 18) {
			return Long.valueOf(num);
		}
		return Double.valueOf(num);
	}

	private void expect(char c) {
		if (i >= s.length() || s.charAt(i) != c) {
			throw error("expected " + c);
		}
		i++;
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: b.append(e);
			}
		}
	}

	/**
	 * Quotes and backslashes inside strings are written as \\u escapes: the app un-escapes
	 * \" and \\ in every reply before parsing it (HttpUtil.DealJsonStr).
	 */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\' || c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			// Non-finite numbers are written as 0 here, whereas Android's org.json rejects NaN and
			// infinite values with a JSONException.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				b.append('0');
			} else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				b.append((long) d);
			} else {
				b.append(Math.round(d * 1e6) / 1e6);
			}
		} else {
			b.append(v);
		}
	}

	// ---- reading helpers over parsed maps ----

	static String str(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v == null) {
			return "";
		}
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	static double num(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof String && !((String) v).trim().isEmpty()) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	static int integer(Map<String, Object> m, String k) {
		return (int) num(m, k);
	}

	static boolean has(Map<String, Object> m, String k) {
		return m != null && m.get(k) != null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		List<Map<String, Object>> out = new ArrayList<>();
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
	}

	/** An object from alternating keys and values. */
	static Map<String, Object> of(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
