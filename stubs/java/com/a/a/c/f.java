/*
 * Stand-in for the obfuscated HTTP client library (xUtils-2-like shapes): the request parameters.
 * A plain parameter goes into the query of a GET and the body of a POST; query and body parameters
 * go where they say; files make a POST multipart.
 */
package com.a.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class f {

	public final List<String[]> params = new ArrayList<String[]>();
	public final List<String[]> queryParams = new ArrayList<String[]>();
	public final List<String[]> bodyParams = new ArrayList<String[]>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void a(String key, String value) {
		params.add(new String[] { key, value });
	}

	public void b(String key, String value) {
		queryParams.add(new String[] { key, value });
	}

	public void c(String key, String value) {
		bodyParams.add(new String[] { key, value });
	}

	public void a(String key, File file) {
		files.put(key, file);
	}
}
