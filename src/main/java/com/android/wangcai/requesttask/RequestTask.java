/*
 * Sends one TaskResult over HttpURLConnection and reports through a RequestListener on the main
 * looper. run posts progress, builds the signed query and sends it in the URL or as a form body.
 * It then lets the request's ApiResponse parse a 200 reply and posts a result or a failure.
 * cancelled and listener are volatile because run works on a worker thread, while cancel,
 * setListener and the callbacks run elsewhere.
 */
package com.android.wangcai.requesttask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request on the thread that runs it (callers start it with new Thread(task).start()):
 * sends it to the server, parses the reply with the request's response object and calls the
 * listener back on the main thread. A reply whose info carries a non-zero status reaches
 * onTaskResult, so the caller's own status check runs; a transport or parse failure reaches
 * onTaskFailed. After cancel() no callback comes.
 */
public class RequestTask implements Runnable {
	private static final String TAG = RequestTask.class.getSimpleName();

	/** The setting that holds the server's address; unset, the server on this machine is used. */
	public static final String SERVER_URL_PROPERTY = "wangcai.server.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/api";
	private static final int TIMEOUT_MS = 15000;

	private static final int CALLBACK_PROGRESS = 0;
	private static final int CALLBACK_RESULT = 1;
	private static final int CALLBACK_FAILED = 2;

	public interface RequestListener {
		void onTaskResult(int id, TaskResult result);

		void onTaskFailed(int id);

		void onTaskProgress(int id);
	}

	private final Context context;
	private final TaskResult request;
	private final int taskId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * May be set or replaced after the task starts; each callback reads it once, when it runs.
	 */
	private volatile RequestListener listener;
	private volatile boolean cancelled;

	public RequestTask(Context context, TaskResult request, int taskId) {
		this.context = context;
		this.request = request;
		this.taskId = taskId;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
		// The flag stops callbacks not yet delivered. The response object is told too, since run
		// may still be parsing into it.
		request.getData().cancel();
	}

	public static String getServerUrl() {
		// A system property, so the address can change without a rebuild; when it is absent,
		// DEFAULT_SERVER_URL is returned.
		return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
	}

	@Override
	public void run() {
		post(CALLBACK_PROGRESS);
		boolean ok = false;
		HttpURLConnection connection = null;
		try {
			String query = request.getQuery(context);
			// Method 1 POSTs the query as the body. Any other value, 0 included, sends a GET with
			// the query after "?".
			if (request.getMethod() == 1) {
				connection = (HttpURLConnection) new URL(getServerUrl()).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				connection = (HttpURLConnection) new URL(getServerUrl() + "?" + query).openConnection();
			}
			// These must be set before getOutputStream or getResponseCode opens the connection;
			// each limit is 15 s.
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (request.getMethod() == 1) {
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ApiResponse response = request.getData();
				InputStream in = connection.getInputStream();
				// A reply that fails to parse still counts as a result when its status is
				// non-zero, so the listener sees the server's error rather than a plain failure.
				ok = response.parseStream(in) || response.getStatus() != 0;
				in.close();
			} else {
				Logger.error(TAG, "http status " + connection.getResponseCode());
			}
		} catch (Exception e) {
			// Any exception, from building the query to reading the reply, ends as onTaskFailed.
			// finally still releases the connection.
			Logger.error(TAG, "request failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		post(ok ? CALLBACK_RESULT : CALLBACK_FAILED);
	}

	private void post(int what) {
		if (!cancelled) {
			handler.post(new Callback(what));
		}
	}

	/** Calls the listener on the main thread, unless the task was cancelled meanwhile. */
	private class Callback implements Runnable {
		private final int what;

		Callback(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			RequestListener l = listener;
			// Checked again here because cancel can come between posting and running. A null
			// listener drops the callback.
			if (cancelled || l == null) {
				return;
			}
			if (what == CALLBACK_PROGRESS) {
				l.onTaskProgress(taskId);
			} else if (what == CALLBACK_RESULT) {
				l.onTaskResult(taskId, request);
			} else {
				l.onTaskFailed(taskId);
			}
		}
	}
}
