/*
 * Stand-in for the obfuscated HTTP client library (xUtils-2-like shapes): the request callback,
 * called on the main thread with the reply body, or with the HTTP status (0 when no reply came)
 * and a message.
 */
package com.a.a.c.a;

public abstract class d<T> {

	public abstract void onSuccess(T result);

	public void onFailure(int errorNo, String errorMsg) {
	}
}
