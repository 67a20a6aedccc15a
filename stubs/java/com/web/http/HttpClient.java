/*
 * Stand-in for the HTTP client that receiver/GetuiPushReceiver names: the same client as com.a.a
 * under readable names, handed on to it.
 */
package com.web.http;

import com.a.a.a_2;
import com.a.a.c.a.d;
import com.a.a.c.f;
import com.web.http.client.request.HttpMethod;

public class HttpClient {

	public void send(HttpMethod method, String url, f params, d<String> callback) {
		new a_2().a(com.a.a.c.b.d.valueOf(method.name()), url, params, callback);
	}
}
