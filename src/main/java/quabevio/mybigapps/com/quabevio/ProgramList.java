/*
 * Shows this device's programme list and opens a programme's detail screen from it. onCreate
 * builds a GCMUtility and routes the ListView's clicks to this activity. Every onResume sends a
 * Volley request with the current registration id through AppController's shared queue, and each
 * JSON array that comes back gets a new ProgramsAdapter. onItemClick takes the tapped programme
 * from that adapter and starts ProgramDetail with its fields. The ListView has no adapter, and so
 * no rows, until the first response, so onItemClick cannot run while adapter is still null.
 */
package quabevio.mybigapps.com.quabevio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import quabevio.mybigapps.com.quabevio.controller.AppController;
import quabevio.mybigapps.com.quabevio.controller.ProgramDetail;
import quabevio.mybigapps.com.quabevio.model.ProgramDS;
import quabevio.mybigapps.com.quabevio.model.ProgramsAdapter;
import quabevio.mybigapps.com.quabevio.standard.GCMUtility;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class ProgramList extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private String TAG = "ProgramList";
	private ListView listView;
	private ProgramsAdapter adapter;
	/**
	 * regid is read from here afresh in each onResume. A list first loaded while it was still ""
	 * is requested again, with the stored id, on a later resume.
	 */
	GCMUtility gcmutil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_list);
		gcmutil = new GCMUtility(this);
		listView = (ListView) findViewById(R.id.listPrograms);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time the list is shown, so viewed and status stay current.
		String url = null;
		try {
			// Every Java platform must support UTF-8, so the catch below does not run in practice;
			// if it did, url would stay null.
			url = "http://youth-programs.example/senarai_program_contr/senarai?regid="+URLEncoder.encode(gcmutil.regid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, response.toString());
				// Each response replaces the adapter rather than updating it, so the rows match
				// the latest array exactly, even one that has shrunk.
				adapter = new ProgramsAdapter(ProgramList.this, response);
				listView.setAdapter(adapter);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		});
		// Volley delivers both callbacks on the main thread, which is what allows setting the
		// adapter inside them.
		AppController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProgramDS program = adapter.getItem(position);

		Intent intent = new Intent(this, ProgramDetail.class);
		intent.putExtra("program_id", program.getId());
		intent.putExtra("title", program.getTitle());
		intent.putExtra("eDate", program.geteDate());
		intent.putExtra("eTime", program.geteTime());
		intent.putExtra("eVenue", program.geteVenue());
		intent.putExtra("keterangan", program.getKeterangan());
		intent.putExtra("status", program.getStatus());
		intent.putExtra("viewed", program.getViewed());
		intent.putExtra("type", program.getType());
		startActivity(intent);
	}
}
