/*
 * Runs an in-process backend server for each test on a free port and points the app at it through
 * a system property, which before() sets and after() clears. makeUnreachable and makeReachable
 * swap that property between a closed local port and the server. waitFor drains the main looper,
 * so request callbacks run on the test thread.
 */
package com.android.wangcai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.wangcai.requesttask.RequestTask;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import backend.Backend;
import backend.BackendServer;

/**
 * Test helper: starts the backend stand-in (stubs/backend) in-process on a free port for each test
 * and points the app's server address setting at it; stops it afterwards.
 * <pre>
 * &#64;Rule public StubServerRule server = new StubServerRule();
 * ... start the request / click ...; StubServerRule.waitFor(() -&gt; done);  // runs the main looper
 * server.backend().getLastCode(phone), getSms(phone), getEvents(), addUser(phone, pwd), getRequests()
 * </pre>
 */
public class StubServerRule extends ExternalResource {
	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port, so repeated runs never collide on a fixed one.
		server = BackendServer.start(0);
		System.setProperty(RequestTask.SERVER_URL_PROPERTY, server.getApiUrl());
	}

	@Override
	protected void after() {
		server.stop();
		// Cleared after stopping, so a later test does not inherit this server's URL.
		System.clearProperty(RequestTask.SERVER_URL_PROPERTY);
	}

	public Backend backend() {
		return server.backend();
	}

	public BackendServer server() {
		return server;
	}

	/** Points the app at a port where nothing listens: requests then fail as with no network. */
	public void makeUnreachable() throws Exception {
		// Binding port 0 and then closing the socket yields a port that was free a moment ago and
		// now has no listener, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty(RequestTask.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/api");
	}

	/** Points the app at the stand-in again. */
	public void makeReachable() {
		System.setProperty(RequestTask.SERVER_URL_PROPERTY, server.getApiUrl());
	}

	/**
	 * Runs the main looper until the condition holds (20 s at most): requests run on their own
	 * threads and post their callbacks to the main looper.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is drained before each check, so callbacks that are already posted run
			// first. A condition that is already true returns after one pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives background request threads time to progress between looper
			// drains.
			Thread.sleep(10);
		}
	}
}
