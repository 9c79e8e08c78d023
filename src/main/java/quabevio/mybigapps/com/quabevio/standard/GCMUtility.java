/*
 * The constructor reads "regid" from the package-named preferences. Only if it is empty does it
 * start a thread that asks GoogleCloudMessaging.register for an id and hands it to
 * sendRegistrationIdToBackend, which queues a GET to the server. Both Volley callbacks store the
 * id in the preferences and in regid; only the success callback also sets "registered" to true.
 * Each instance built while no id is stored starts its own registration.
 */
package quabevio.mybigapps.com.quabevio.standard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import quabevio.mybigapps.com.quabevio.controller.AppController;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Holds this device's push registration id. It is read from the app's preferences; when none is
 * stored yet, one is got from GCM in the background, sent to the server, and stored. regid stays
 * "" until then.
 */
public class GCMUtility {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GCMUtility";

	public volatile String regid;
	private final Context context;
	private final SharedPreferences prefs;

	public GCMUtility(Context context) {
		// Holds the application context because the thread and the Volley callbacks can outlive
		// the activity that built this object.
		this.context = context.getApplicationContext();
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		regid = prefs.getString("regid", "");
		if (regid.isEmpty()) {
			registerInBackground();
		}
	}

	private void registerInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register does blocking network work, which is why it runs on its own thread.
					sendRegistrationIdToBackend(GoogleCloudMessaging.getInstance(context).register(SENDER_ID));
				} catch (IOException e) {
					// UnsupportedEncodingException is an IOException, so it also ends up here.
					// Nothing is stored, regid stays "", and the next GCMUtility tries again.
					Log.e(TAG, "Register failed: " + e.getMessage());
				}
			}
		}).start();
	}

	private void sendRegistrationIdToBackend(final String id) throws UnsupportedEncodingException {
		String url = "http://youth-programs.example/register_mobile/register?regid=" + URLEncoder.encode(id, "utf-8");
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				prefs.edit().putBoolean("registered", true).commit();
				storeRegistrationId(id);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Error: " + error.getMessage());
				// The id is stored even on error, so later instances never register again.
				// "registered" staying false is the only sign that the upload failed.
				storeRegistrationId(id);
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	private void storeRegistrationId(String id) {
		prefs.edit().putString("regid", id).commit();
		regid = id;
	}
}
