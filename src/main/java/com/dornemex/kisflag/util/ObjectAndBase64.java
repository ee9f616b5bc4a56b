/*
 * Round-trips Java-serializable objects through text: one method serializes and then encodes, the
 * other decodes and then deserializes, so only the first method's output can be read back.
 */
package com.dornemex.kisflag.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.util.Base64;

/**
 * Keeps a serializable object as Base64 text, e.g. in SharedPreferences.
 */
public class ObjectAndBase64 {

	/** Serializes the object and returns it as Base64 text, or "" if it cannot be written. */
	public static String objectToBase64(Object obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			// DEFAULT wraps long output into lines, and the DEFAULT decode below skips those line
			// breaks, so the two flags must stay matched.
			return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Reads back an object written by objectToBase64; null if the text does not hold one. */
	public static Object base64ToObject(String str) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.DEFAULT)));
			// If the class's serial form has changed since the text was saved, this throws, and
			// the method returns null.
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
