/*
 * Collects the form fields nama, mykad, alamat1, alamat2, poskod, bandar, email and tel, checks
 * their lengths, and posts them with the program id and GCMUtility's regid to the server's update
 * endpoint. prepareData fills the form from the JSON stored under "userdetail" in the
 * package-private preferences. daftar writes that key back right after queueing the upload, so the
 * last submitted values reappear next time even if the upload fails. On a successful response the
 * "user_detail_uploaded" flag is set, and returnToProgram hands the program id back to
 * ProgramDetail, which then goes on to attendance confirmation.
 */
package quabevio.mybigapps.com.quabevio.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.model.RequestHelper;
import quabevio.mybigapps.com.quabevio.standard.GCMUtility;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Set from the "program_id" extra and 0 when the extra is absent; returnToProgram reports
	 * RESULT_OK only when this is above 0.
	 */
	private int program_id;
	private GCMUtility gcmutil;
	private String TAG = "PRofileActivity";
	/**
	 * Opened under the package name in onCreate and shared by key with ProgramDetail, which reads
	 * the "user_detail_uploaded" flag written here.
	 */
	public SharedPreferences prefs;
	String bandarselected = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
	
		Intent intent = getIntent();

		//check for program id
		program_id = intent.getIntExtra("program_id", 0);
		
		gcmutil = new GCMUtility(this);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Must run after setContentView and after prefs is assigned, because it looks up the form
		// views and reads the saved detail.
		prepareData();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return true;
	}
	public void prepareData(){
		//Spinner 
		Spinner spinner = (Spinner) findViewById(R.id.bandar);
		
		// Spinner choices come from the parlimens string array; daftar later sends the selected
		// item's text as the bandar value.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.parlimens, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		 spinner.setOnItemSelectedListener(this);
		 
		 try {
			// Any failure here, such as no saved detail yet or one missing key, throws
			// JSONException and stops the fill-in at that point. Fields set before the failure
			// keep their text, later ones stay blank, and setSelection is skipped.
			JSONObject userdetail = new JSONObject(prefs.getString("userdetail", ""));
			// Fallback position when the saved bandar matches no spinner entry: a stored value
			// that is not in the array selects index 1, not 0.
			int selectionbandar = 1;
			EditText NamaEditText = (EditText) findViewById(R.id.nama);
			NamaEditText.setText(userdetail.getString("nama"));
			EditText MykadEditText = (EditText) findViewById(R.id.mykad);
			MykadEditText.setText(userdetail.getString("mykad"));
			EditText Alamat1EditText = (EditText) findViewById(R.id.alamat1);
			Alamat1EditText.setText(userdetail.getString("alamat1"));
			EditText Alamat2EditText = (EditText) findViewById(R.id.alamat2);
			Alamat2EditText.setText(userdetail.getString("alamat2"));
			EditText poskodEditText = (EditText) findViewById(R.id.poskod);
			poskodEditText.setText(userdetail.getString("poskod"));
			EditText emailEditText = (EditText) findViewById(R.id.email);
			emailEditText.setText(userdetail.getString("email"));
			EditText notelEditText = (EditText) findViewById(R.id.notel);
			notelEditText.setText(userdetail.getString("tel"));
			
			
			// Linear search comparing each adapter item with the saved bandar text; the first
			// equal entry wins.
			for (int i = 0;i<adapter.getCount();i++){
				
				 if (adapter.getItem(i).equals(userdetail.getString("bandar"))){
                    
                 	selectionbandar = i;
                 	break;
                 }
			}
			spinner.setSelection(selectionbandar);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Selection is not tracked here; daftar reads spinner.getSelectedItem() directly when
	 * submitting.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}

	/**
	 * Bound to the submit button; reads every field fresh from the views, validates them, then
	 * either shows one alert or queues the upload and saves the form locally.
	 */
	public void daftar(View view){
		EditText NamaEditText = (EditText) findViewById(R.id.nama);
		String nama = NamaEditText.getText().toString();
		EditText MykadEditText = (EditText) findViewById(R.id.mykad);
		String mykad = MykadEditText.getText().toString();
		EditText Alamat1EditText = (EditText) findViewById(R.id.alamat1);
		String alamat1 = Alamat1EditText.getText().toString();
		EditText Alamat2EditText = (EditText) findViewById(R.id.alamat2);
		String alamat2 = Alamat2EditText.getText().toString();
		EditText poskodEditText = (EditText) findViewById(R.id.poskod);
		String poskod = poskodEditText.getText().toString();
		Spinner spinner = (Spinner) findViewById(R.id.bandar);
		String bandar = spinner.getSelectedItem().toString();
		EditText notelEditText = (EditText) findViewById(R.id.notel);
		String tel = notelEditText.getText().toString();
		EditText emailEditText = (EditText) findViewById(R.id.email);
		String email = emailEditText.getText().toString();
		// Each failing check below overwrites message rather than appending to it, so only one
		// message is shown and the last failing check wins. For example, with a 2-letter nama and
		// a 10-digit mykad, the nama message is shown.
		String message = "";
		
		// Limits: bandar, alamat1 and nama need at least 3 characters, poskod 4, tel 9, email 5,
		// and mykad exactly 12; alamat2 is not checked.
		if (bandar.length() < 3){
			message = "Sila isi bandar anda.\n";
		}
		if (poskod.length() < 4){
			message = "Sila masukkan nombor poskod anda.\n";

		}
		if (alamat1.length() < 3){
			message = "Sila isi alamat menetap anda.\n";

		}
		if (tel.length() < 9){
			message = "Sila masukkan nombor telefon anda.\n";

		}
		if (email.length() < 5){
			message = "Sila masukkan email anda.\n";

		}
		if (mykad.length() != 12){
			message = "Sila masukkan nombor kad pengenalan baru anda.\n";

		}
		if (nama.length() < 3){
			message = "Sila isi nama penuh anda.\n";

		}
		// An empty message means every check passed.
		if (message.length() != 0){
	        new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert) 
	        .setTitle("Lengkapkan Borang Biodata") 
	        .setMessage(message) 
	        .setPositiveButton("Ok",null) 
	        .show();
		}else{
		
			// Keys are the form names sent to the server, plus program_id and regid.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nama", nama);
			params.put("mykad", mykad);
			params.put("alamat1", alamat1);
			params.put("alamat2", alamat2);
			params.put("poskod", poskod);
			params.put("program_id", program_id+"");
			try {
				// regid is URL-encoded for the POST body; UTF-8 is always supported by Java, so
				// the catch only satisfies the checked exception.
				params.put("regid",  URLEncoder.encode(gcmutil.regid, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("bandar", bandar);
			params.put("email", email);
			params.put("tel", tel);
		
			Log.d(TAG, params.toString());
		
			String url = "http://youth-programs.example/register_mobile/update?regid="+gcmutil.regid;
			// A copy of params is passed, so the later removal of regid and program_id does not
			// alter the body sent to the server. That removal keeps them out of the locally saved
			// detail.
			RequestHelper jsonObjReq = new RequestHelper(Request.Method.POST, url, 
					new HashMap<String, String>(params),		           
					new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "Response: " + response);
						// ProgramDetail.nakHadir checks this flag to decide whether the profile
						// form must be shown before confirming attendance.
						SharedPreferences.Editor e = prefs.edit();
						e.putBoolean("user_detail_uploaded", true);
						e.commit();    
						returnToProgram();
	
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the screen stays open with the entered values so the user can
						// submit again; the upload flag is left unchanged.
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						new AlertDialog.Builder(ProfileActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Ralat")
						.setMessage("Maklumat anda tidak dapat dihantar. Sila cuba lagi.")
						.setPositiveButton("Ok",null)
						.show();
					}
				});
			AppController.getInstance().addToRequestQueue(jsonObjReq);
			
			params.remove("regid");
			params.remove("program_id");
	
			// Saved right after queueing, before any response, with the same keys prepareData
			// reads, so the form refills from these values even when the upload failed.
			JSONObject paramobj = new JSONObject(params);
			SharedPreferences.Editor e = prefs.edit();
			e.putString("userdetail", paramobj.toString());
			e.commit();
	
		}
	}
	
	/**
	 * Cancel button; RESULT_CANCELED makes ProgramDetail.onActivityResult offer to open this form
	 * again.
	 */
	public void batal(View view){
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();	
		

	}

	/**
	 * Called only from a successful upload response. A positive program_id is returned so
	 * ProgramDetail can go on to confirm attendance for it. With 0, for example when started
	 * without the extra, the caller gets RESULT_CANCELED even though the upload succeeded.
	 */
	private void returnToProgram(){
		Intent returnIntent = new Intent();

		if (program_id > 0){
			returnIntent.putExtra("program_id",program_id);
			setResult(RESULT_OK,returnIntent);
		}else{
			setResult(RESULT_CANCELED, returnIntent);
		}
		finish();		

	}
}
