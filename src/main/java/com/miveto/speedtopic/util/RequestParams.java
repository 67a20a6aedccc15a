/*
 * Builds request parameters on top of f. The many public names are aliases that route to f's a, b
 * or c. The common-parameter methods add version_code, the current time as rt, and the session's
 * uid and token in one of those three forms. Each helper reads the clock when it is called, so rt
 * differs between calls.
 */
package com.miveto.speedtopic.util;

import android.content.Context;

import com.a.a.c.f;
import com.miveto.speedtopic.utils.CommonUtil;

import java.io.File;

/**
 * The parameters of a GN request, sent by com.a.a.a_2. A plain parameter goes into the query of a
 * GET and the body of a POST; the Query and Body forms say where they go. The common parameters are
 * the base ones (version_code, rt) and the signed-in user's uid and token.
 */
public class RequestParams extends f {

	/**
	 * put and addParam both go through a. The Query names go through b, and putSecure and the Body
	 * names go through c.
	 */
	public void put(String key, String value) {
		a(key, value);
	}

	public void addParam(String key, String value) {
		a(key, value);
	}

	public void addQuery(String key, String value) {
		b(key, value);
	}

	public void addQueryParam(String key, String value) {
		b(key, value);
	}

	public void addQueryParameter(String key, String value) {
		b(key, value);
	}

	public void putSecure(String key, String value) {
		c(key, value);
	}

	public void addBody(String key, String value) {
		c(key, value);
	}

	public void addBodyParam(String key, String value) {
		c(key, value);
	}

	public void addBodyParameter(String key, String value) {
		c(key, value);
	}

	public void addFile(String key, File file) {
		a(key, file);
	}

	public void addFileParam(String key, File file) {
		a(key, file);
	}

	public void addBaseParams(Context context) {
		// Adds only the base pair; addCommonParams adds these plus uid and token.
		add(PLAIN, "version_code", CommonUtil.getVersionCode(context) + "", "rt", System.currentTimeMillis() + "");
	}

	public void addAuthParams(Context context) {
		SessionManager session = SessionManager.getInstance(context);
		add(PLAIN, "uid", session.getUid(), "token", session.getToken());
	}

	public void addCommonParams(Context context) {
		addCommon(PLAIN, context);
	}

	/**
	 * setContext and putCommon add the common parameters through a, just as addCommonParams does.
	 */
	public void setContext(Context context) {
		addCommonParams(context);
	}

	public void putCommon(Context context) {
		addCommonParams(context);
	}

	public void addCommonQueryParams(Context context) {
		addCommon(QUERY, context);
	}

	public void addQueryCommonParams(Context context) {
		addCommon(QUERY, context);
	}

	/**
	 * This Context overload of putSecure adds the common parameters through c.
	 */
	public void putSecure(Context context) {
		addCommon(BODY, context);
	}

	public void addCommonBodyParams(Context context) {
		addCommon(BODY, context);
	}

	public void addBodyCommonParams(Context context) {
		addCommon(BODY, context);
	}

	/**
	 * These values pick which of a, b or c add passes each pair to; any value other than QUERY or
	 * BODY goes to a.
	 */
	private static final int PLAIN = 0, QUERY = 1, BODY = 2;

	private void addCommon(int where, Context context) {
		SessionManager session = SessionManager.getInstance(context);
		add(where, "version_code", CommonUtil.getVersionCode(context) + "", "rt", System.currentTimeMillis() + "",
				"uid", session.getUid(), "token", session.getToken());
	}

	/**
	 * Arguments are read as key then value, so they must come in an even number. Example:
	 * add(QUERY, "uid", "7", "token", "x") calls b("uid", "7") and then b("token", "x").
	 */
	private void add(int where, String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (where == QUERY) {
				b(keysAndValues[i], keysAndValues[i + 1]);
			} else if (where == BODY) {
				c(keysAndValues[i], keysAndValues[i + 1]);
			} else {
				a(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
	}
}
