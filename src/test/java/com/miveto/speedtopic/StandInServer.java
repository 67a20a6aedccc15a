package com.miveto.speedtopic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server (stubs/server) when it is not running, reads its state, and waits for
 * replies that arrive on OkHttp threads while the main looper idles.
 */
public final class StandInServer {

	public static final int PORT = Integer.parseInt(System.getenv().getOrDefault("SPEEDTOPIC_PORT", "8380"));

	private StandInServer() {
	}

	public static synchronized void ensureStarted() throws Exception {
		if (isUp()) return;
		final Process process = new ProcessBuilder("node", "stubs/server/index.js")
				.redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in-server.log"))
				.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 15000;
		while (!isUp()) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("stand-in server did not start");
			Thread.sleep(100);
		}
	}

	private static boolean isUp() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("localhost", PORT), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The body of a GET to the server, e.g. "/_store". */
	public static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection());
	}

	/** The body of a form POST to the server. */
	public static String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return read(connection);
	}

	/** The body of a request to the server as the user of this TP token, e.g. ("POST", "/v1/user/likes", "user_id=1001"). */
	public static String as(String token, String method, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", "Token " + token);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return read(connection);
	}

	private static String read(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
