/*
 * Only these three getters are declared, whereas the library's Cookie interface also declares
 * path, expiry and other attributes.
 */
package ch.boye.httpclientandroidlib.cookie;

/**
 * Stand-in for the cookie type of httpclientandroidlib (not served by any registry): the getters
 * the app calls.
 */
public interface Cookie {

	String getName();

	String getValue();

	String getDomain();
}
