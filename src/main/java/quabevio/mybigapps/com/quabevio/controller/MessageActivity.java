/*
 * On every resume, opens MessageDataSource, reads all stored messages as two-line strings, shows
 * them one per row and closes the database. Reading in onResume means messages stored while the
 * screen was in the background appear when it returns.
 */
package quabevio.mybigapps.com.quabevio.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.model.MessageDataSource;

/**
 * Lists the push messages stored on the device.
 */
public class MessageActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageDataSource ds = new MessageDataSource(this);
		ds.open();
		ListView listView = (ListView) findViewById(R.id.listMessages);
		// getAllMessages builds a new list, so closing the database next leaves the adapter's rows
		// intact.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ds.getAllMessages()));
		ds.close();
	}
}
