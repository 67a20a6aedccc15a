/*
 * Stand-in for the obfuscated HTTP client library (xUtils-2-like shapes): the client. It hands the
 * request on to OkHttp and calls back on the main thread.
 */
package com.a.a;

import android.os.Handler;
import android.os.Looper;

import com.a.a.c.b.d;
import com.a.a.c.f;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class a_2 {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final OkHttpClient client;

	public a_2() {
		this(15000);
	}

	public a_2(int timeout) {
		client = CLIENT.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
	}

	public void a(d method, String url, f params, final com.a.a.c.a.d<String> callback) {
		Request request;
		try {
			request = build(method, url, params == null ? new f() : params);
		} catch (IllegalArgumentException e) {
			deliver(callback, false, 0, e.getMessage());
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(callback, false, 0, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				deliver(callback, response.isSuccessful(), response.code(), body);
			}
		});
	}

	private static Request build(d method, String url, f params) {
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		add(urlBuilder, params.queryParams);
		if (method == d.GET) {
			add(urlBuilder, params.params);
			add(urlBuilder, params.bodyParams);
			return new Request.Builder().url(urlBuilder.build()).get().build();
		}
		RequestBody body;
		if (params.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (String[] p : params.params) form.add(p[0], value(p[1]));
			for (String[] p : params.bodyParams) form.add(p[0], value(p[1]));
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (String[] p : params.params) multipart.addFormDataPart(p[0], value(p[1]));
			for (String[] p : params.bodyParams) multipart.addFormDataPart(p[0], value(p[1]));
			for (Map.Entry<String, File> file : params.files.entrySet()) {
				multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
			}
			body = multipart.build();
		}
		return new Request.Builder().url(urlBuilder.build()).post(body).build();
	}

	private static void add(HttpUrl.Builder urlBuilder, List<String[]> params) {
		for (String[] p : params) urlBuilder.addQueryParameter(p[0], value(p[1]));
	}

	private static String value(String value) {
		return value == null ? "" : value;
	}

	private static void deliver(final com.a.a.c.a.d<String> callback, final boolean ok, final int code,
			final String body) {
		if (callback == null) return;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (ok) callback.onSuccess(body);
				else callback.onFailure(code, body);
			}
		});
	}
}
