/*
 * Stand-in for the HTTP client that receiver/GetuiPushReceiver names: its request parameters.
 */
package com.web.http.client;

import com.a.a.c.f;

public class HttpParams extends f {

	public void addParam(String key, String value) {
		a(key, value);
	}
}
