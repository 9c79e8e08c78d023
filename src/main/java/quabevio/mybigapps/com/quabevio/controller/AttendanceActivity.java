/*
 * Takes program_id from the launching intent and sends one GET with the encoded registration id
 * and that id through AppController's queue. The outcome TextView starts on a loading text and
 * changes to a success or a failure text when Volley calls back. Nothing is retried. Because all
 * of this runs in onCreate, a recreated activity sends the request again.
 */
package quabevio.mybigapps.com.quabevio.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;

import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.standard.GCMUtility;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Records this device's attendance at the programme it is opened for, and shows the outcome.
 */
public class AttendanceActivity extends ActionBarActivity {

	private String TAG = "AttendanceActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);

		// A missing extra gives 0, which is still sent as program_id=0.
		int program_id = getIntent().getIntExtra("program_id", 0);
		GCMUtility gcmutil = new GCMUtility(this);
		final TextView outcome = (TextView) findViewById(R.id.textViewOutcome);
		outcome.setText("Loading...");

		String url = null;
		try {
			url = "http://youth-programs.example/register_mobile/kehadiran?regid="+URLEncoder.encode(gcmutil.regid, "utf-8")+"&program_id="+program_id;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply must parse as a JSON object. A body that doesn't reaches the error listener as
		// a parse error, even with a success status.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				// The body is only logged, so any JSON object counts as a recorded attendance.
				outcome.setText("Kehadiran anda telah direkodkan.");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				// The failure text shows the error's toString, which may be a timeout, a
				// connection failure or a parse error.
				outcome.setText("Kehadiran gagal direkodkan: " + error);
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
}
