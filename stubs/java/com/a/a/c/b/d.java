/*
 * Stand-in for the obfuscated HTTP client library (xUtils-2-like shapes): the request method.
 */
package com.a.a.c.b;

public enum d {
	GET, POST
}
