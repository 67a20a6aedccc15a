/*
 * Stand-in for the HTTP client that receiver/GetuiPushReceiver names: the request method.
 */
package com.web.http.client.request;

public enum HttpMethod {
	GET, POST
}
