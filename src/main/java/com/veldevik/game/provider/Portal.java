/*
 * Serves as the shared transport for the providers. post pairs up names and values, calls
 * Manager_Net on a new background thread, parses the text into JSON and posts the callback to the
 * main looper. ok and message read a reply that may be null.
 */
package com.veldevik.game.provider;

import android.os.Handler;
import android.os.Looper;

import com.veldevik.game.MLApplication;
import com.veldevik.lib.manager.Manager_Net;
import com.veldevik.lib.object.Data_Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal server's calls: each posts off the main thread and answers on the main thread with
 * the reply's JSON, or null when the call failed or the reply is unreadable.
 */
class Portal {
	static final String URL = "https://studio.example/api/";

	interface Answer {
		void done(JSONObject reply);
	}

	static void post(final String path, final Answer answer, final String... namesAndValues) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Data_Request> params = new ArrayList<Data_Request>();
				// Strings are read two at a time, and a trailing name without a value is dropped;
				// three strings give one parameter.
				for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
					params.add(new Data_Request(namesAndValues[i], namesAndValues[i + 1]));
				}
				String result = Manager_Net.getInstance().Connect_Server(MLApplication.getContext(), URL + path, params, "POST");
				JSONObject reply;
				try {
					reply = new JSONObject(result);
				} catch (Exception e) {
					reply = null;
				}
				final JSONObject done = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						answer.done(done);
					}
				});
			}
		}).start();
	}

	/** True for a readable reply that says it succeeded. */
	static boolean ok(JSONObject reply) {
		return reply != null && reply.optBoolean("success");
	}

	/** The server's message, or null when it sent none. */
	static String message(JSONObject reply) {
		// isNull is true for both a missing key and a JSON null, so neither one is turned into
		// text.
		return reply == null || reply.isNull("message") ? null : reply.optString("message");
	}
}
