/*
 * Builds requests and hands them to one shared OkHttp client, which runs them off the main thread.
 * deliver turns each outcome into one call on the caller's ResultCallback, posted through a
 * main-looper Handler so the callback can touch views. postAsyn form-encodes its params in the
 * order given.
 */
package com.obsatro.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Asynchronous GET and form POST over one OkHttp client. Both callbacks run on the main thread;
 * a failed call, a non-2xx reply or an exception out of onResponse ends in onError.
 */
public class HttpManager {

	/**
	 * One client for all calls, so connections and thread pools are shared.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void getAsyn(String url, ResultCallback<String> callback) {
		deliver(new Request.Builder().url(url).build(), callback);
	}

	/**
	 * With no params, an empty form body is still sent as a POST.
	 */
	public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param p : params) {
			builder.add(p.key, p.value);
		}
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private static void deliver(final Request request, final ResultCallback<String> callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				fail(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// Example: a 404 reply throws IOException "HTTP 404", which is caught below
					// and passed to onError instead of onResponse.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// The body is read on OkHttp's thread, so the network read stays off the main
					// thread; only the finished string is posted.
					final String body = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onResponse(body);
							} catch (Exception e) {
								// Any exception from onResponse, including a JSONException or a
								// parsing runtime exception, reaches onError with the original
								// request.
								callback.onError(request, e);
							}
						}
					});
				} catch (IOException e) {
					// Covers both the non-2xx case and a failure while reading the body.
					fail(request, e, callback);
				}
			}
		});
	}

	/**
	 * Posting keeps onError on the main thread, matching onResponse.
	 */
	private static void fail(final Request request, final Exception e, final ResultCallback<String> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	/**
	 * Both request methods use T = String, passing the raw body.
	 */
	public abstract static class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response) throws JSONException;
	}

	/**
	 * The key and value are added to the form as given; FormEncodingBuilder does the URL encoding.
	 */
	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
