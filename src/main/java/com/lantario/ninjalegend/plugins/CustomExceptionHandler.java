package com.lantario.ninjalegend.plugins;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a crash report (user id, app package and version, stack trace) to a url, then hands the
 * exception on to the default handler that was in place before any CustomExceptionHandler.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static Thread.UncaughtExceptionHandler previous;
	private final Context context;
	private final String userId;
	private final String url;

	public CustomExceptionHandler(Context context, String userId, String url) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CustomExceptionHandler)) {
			previous = current;
		}
		this.context = context;
		this.userId = userId;
		this.url = url;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Android refuses network on the main thread, so the report goes from a worker.
		Thread sender = new Thread(new Runnable() {
			public void run() {
				send(trace.toString());
			}
		});
		sender.start();
		try {
			sender.join();
		} catch (InterruptedException e) {
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	private void send(String trace) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String form = "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&version=" + URLEncoder.encode(String.valueOf(version), "UTF-8") + "&stacktrace=" + URLEncoder.encode(trace, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			Log.e("NinjaLegend", "Crash report not sent", e);
		}
	}
}
