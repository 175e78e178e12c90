package com.obsatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.obsatro.cheping.R;
import com.obsatro.view.XListView;
import com.squareup.okhttp.ConnectionPool;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;

/**
 * The device and server the app runs against in the tests and the start: the backend stand-in
 * reached as the JVM's HTTP proxy, a phone with an ANDROID_ID and a connected network, and the
 * main looper run as the time passes.
 */
public final class TestHost {

	private static Backend backend;

	private TestHost() {
	}

	/**
	 * Starts the backend stand-in once per sandbox (a test class of another graphics mode has a
	 * sandbox, and a backend, of its own) and points the HTTP proxy, and OkHttp's new connections,
	 * at it.
	 */
	public static synchronized Backend backend() {
		if (backend == null) {
			// The version is taken from the latest.version property, "1.0" by default.
			backend = Backend.start(0, System.getProperty("latest.version", "1.0"));
		}
		String port = String.valueOf(backend.port());
		// Only on a port change are pooled connections dropped, so OkHttp opens no more to the old
		// port.
		if (!port.equals(System.getProperty("http.proxyPort"))) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			ConnectionPool.getDefault().evictAll();
		}
		return backend;
	}

	/** Points the HTTP proxy at a closed port, so that every request fails until backend(). */
	public static void serverDown() {
		// The host stays; because "1" never equals the backend's port, backend() restores the
		// proxy.
		System.setProperty("http.proxyPort", "1");
		ConnectionPool.getDefault().evictAll();
	}

	/** The phone's state: an ANDROID_ID and a connected (or, with false, no) network. */
	public static void phone(boolean online) {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID, "4f2a9c0e5d7b1136");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline means no active network at all, not a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Lets the main looper and the clock run for the given time. */
	public static void idle(long millis) {
		// Runs in 20 ms steps and rounds up: 100 ms is 5 steps, 30 ms is 2.
		for (long t = 0; t < millis; t += 20) {
			step();
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		// Ten seconds of wall time; each step also moves the looper on by 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			step();
		}
	}

	private static void step() {
		try {
			// The real sleep gives background threads, such as network calls, time to answer
			// before the looper runs.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Clicks the list's "load more" footer; the app loads after 3 s. */
	public static void loadMore(XListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// 3 s for the app's delay plus 100 ms of margin.
		TestHost.idle(3100);
	}

	/** Drags the list down by 240dp from its top and lets go. */
	public static void pull(XListView list) {
		// Twelve moves of 20dp each make the 240dp drag.
		float step = 20 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 12; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					50, 10 + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 50,
				10 + 12 * step, 0));
		TestHost.idle(3100);
	}

	/** The texts of the shown TextViews (buttons included) under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts give no line.
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
