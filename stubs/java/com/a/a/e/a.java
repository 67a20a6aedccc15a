/*
 * Stand-in for the obfuscated HTTP client library (xUtils-2-like shapes): a callback that reads the
 * reply as the server's envelope. A code other than 0, or a body that is no envelope, is a failure.
 */
package com.a.a.e;

import com.a.a.c.a.d;
import com.miveto.speedtopic.models.BaseJson;

public abstract class a extends d<String> {

	public abstract void onSuccess(BaseJson json);

	@Override
	public final void onSuccess(String result) {
		BaseJson json = BaseJson.parse(result);
		if (json == null) {
			onFailure(-1, result);
		} else if (json.getCode() != 0) {
			onFailure(json.getCode(), json.getMsg());
		} else {
			onSuccess(json);
		}
	}
}
