/*
 * Startup screen that waits until GCMUtility holds a regid and then opens ProgramList. With a
 * regid already present it launches ProgramList at once. While the regid is empty, a background
 * task polls for it, then finishes and restarts this activity so onCreate runs again with the
 * value set.
 */
package quabevio.mybigapps.com.quabevio.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import quabevio.mybigapps.com.quabevio.ProgramList;
import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.standard.GCMUtility;

public class RegistrationActivity extends Activity {

	
    public static Context context;
  
    public static GCMUtility gcmutil;
    private static final String TAG = "RegistrationActivity";

    private ProgressDialog pDialog;
    private Activity activity;

    public SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		activity = this;
		
	
		context = getBaseContext();
		
		prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		//set progress dialog
		pDialog = new ProgressDialog(this);
	    pDialog.setMessage("Loading...");
	    pDialog.show();
	    
	    
		gcmutil = new GCMUtility(this);
		if (gcmutil.regid.isEmpty()==true){
			waitForRegId();
			
		}else{
			
			// When the "registered" flag is missing or false the wait task is started too, but the
			// lines below still run. ProgramList opens at once, and the task, finding regid
			// already set, restarts this activity.
			if ((prefs.contains("registered") == false) || (prefs.getBoolean("registered", false) == false)){
				Log.d(TAG,"Wait for RegId");
				waitForRegId();
				
			}
			pDialog.hide();
			
			Log.d("REGID",""+gcmutil.regid);

			Intent intent = new Intent(getBaseContext(),ProgramList.class);
			startActivity(intent);
		}
	}

	private void waitForRegId(){
		new AsyncTask<Void, Void, String>() {
		     @Override
		     protected String doInBackground(Void... params) {
		         String msg = "";
		    	 // Busy loop on a background thread; it exits only once regid is filled elsewhere.
		    	 while(gcmutil.regid.isEmpty())
		         {
	
		         }
		     
		         return msg;
		     }
	
		     @Override
		     protected void onPostExecute(String msg) {
		    	
		    	 pDialog.dismiss();
		    	 // Restarting with the same intent re-enters onCreate, which then takes the
		    	 // non-empty regid path.
		    	 activity.finish(); 
		    	 activity.startActivity(activity.getIntent());
		     
		     }
		     }.execute(null, null, null);
	}
}
