/*
 * Shows one program's details and the user's attendance status, and drives the attendance flow.
 * onCreate takes the fields from saved state or from the launching intent. When the intent carries
 * only a program_id, it takes them from a server request whose response calls updateView again. It
 * also tells the server the program was viewed while viewed is 0. The attend button goes through
 * ProfileActivity unless the shared "user_detail_uploaded" flag is set, then sahkanDanHadir asks
 * for confirmation and sends the attendance request, closing this screen on success.
 */
package quabevio.mybigapps.com.quabevio.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.standard.GCMUtility;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetail extends ActionBarActivity {

	/**
	 * Zero means no program was given, and onCreate then finishes without loading anything.
	 */
	int program_id = 0;
	
	/**
	 * Display fields filled from intent extras, saved state or the program request, and read by
	 * updateView.
	 */
	String title,edate,etime,evenue,keterangan;
	/**
	 * Together these select the button text, its visibility and the status line in updateView.
	 */
	int status,viewed,type;
	private String TAG = "ProgramDetail";
	public SharedPreferences prefs;
	GCMUtility gcmutil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_detail);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		gcmutil = new GCMUtility(this);

		// Fields are restored here, not left to the later system call, so the viewed check and
		// updateView below see the saved values; the intent is not read again on recreation.
		if (savedInstanceState != null) {
			// Restore value from saved state
			onRestoreInstanceState(savedInstanceState);
		}else{
		
			Intent intent = getIntent();
	
			program_id = intent.getIntExtra("program_id", 0);
			title=intent.getStringExtra("title");
			edate=intent.getStringExtra("eDate");
			etime=intent.getStringExtra("eTime");
			evenue=intent.getStringExtra("eVenue");
			keterangan=intent.getStringExtra("keterangan");
			status=intent.getIntExtra("status",0);
			viewed=intent.getIntExtra("viewed",0);
			type=intent.getIntExtra("type",0);
	
			// Returning right after finish means no request is queued and updateView does not run
			// for a missing program.
			if((program_id == 0)){
				finish();
				return;
			}
		
			// An intent with only program_id has a null title; the details are then fetched and
			// applied asynchronously.
			if((program_id != 0) && (title == null)){
			String url = null;
			try {
				url = "http://youth-programs.example/senarai_program_contr/program/"+program_id+"?regid="+URLEncoder.encode(gcmutil.regid, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Response keys map onto the fields; if any key is missing, the JSONException skips
			// updateView and leaves the screen as first drawn.
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, response.toString());
					
					try {
						title= response.getString("nama_program");
						edate= response.getString("tarikh");
						etime= response.getString("masa");
						evenue= response.getString("tempat");
						keterangan= response.getString("keterangan");
						status= response.getInt("status_hadir");
						viewed= response.getInt("viewed");
						type= response.getInt("type");
						
						// Redraws with the fetched values; the updateView at the end of onCreate
						// has already run with the empty fields.
						updateView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(TAG, "Error: " + error.getMessage());
				}
			});
			AppController.getInstance().addToRequestQueue(jsonObjReq);
			}
		}
		// Runs on every creation while viewed is 0, including after rotation, because the response
		// of this request is only logged and does not change viewed.
		if(viewed == 0){
			String url = null;
			try {
				url = "http://youth-programs.example/senarai_program_contr/viewed/"+program_id+"?regid="+URLEncoder.encode(gcmutil.regid, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
		
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, response.toString());
				
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(TAG, "Error: " + error.getMessage());
				}
			});
			AppController.getInstance().addToRequestQueue(jsonObjReq);
		}
	
		// Draws at once from whatever is known; for a fetched program, this first pass shows no
		// details until the response arrives.
		updateView();
	}
	/**
	 * Called from onCreate and from the detail response; it reads only fields, so it can run again
	 * at any time to redraw.
	 */
	private void updateView(){
		
		// keterangan is inserted as-is into HTML and rendered through Html.fromHtml, so any markup
		// it contains is interpreted.
		String texthtml = "<html><body><p align=\"justify\">"+keterangan+ "</p> </body></html>";
		
		TextView TitleTextView = (TextView) findViewById(R.id.textViewTitle);
		TitleTextView.setText(title);
		TextView TarikhTextView = (TextView) findViewById(R.id.textViewDate);
		TarikhTextView.setText(edate);
		TextView MasaTextView = (TextView) findViewById(R.id.textViewTime);
		MasaTextView.setText(etime);
		TextView TempatTextView = (TextView) findViewById(R.id.textViewVenue);
		TempatTextView.setText(evenue);
		TextView KeteranganTextView = (TextView) findViewById(R.id.textViewKeterangan);
		KeteranganTextView.setText(Html.fromHtml(texthtml));
		
		Button btnhadir = (Button)findViewById(R.id.button2);
		
		// Types 1 and 2 set the participation label and button text; any other type keeps the
		// layout's defaults.
		if (type == 1){
			TextView JenisTextView = (TextView) findViewById(R.id.textViewJenis);
			JenisTextView.setText("Jenis Penyertaan: Terbuka kepada semua Belia.");
			btnhadir.setText("Hadir");
		}else if (type == 2){
			TextView JenisTextView = (TextView) findViewById(R.id.textViewJenis);
			JenisTextView.setText("Jenis Penyertaan: Terhad. Tempat hanya untuk yang berdaftar sahaja.");
			btnhadir.setText("Daftar Permohonan");
		}
		String statusProgram = "";
		// An unviewed program shows no status line and shows the button whatever status is.
		if (viewed == 0){
			statusProgram = "";
			
		    btnhadir.setVisibility(Button.VISIBLE);
		}else{
			// Statuses 1 to 5 each hide the button and pick a message, and status 1 picks by type;
			// for example, viewed 1, status 1 and type 2 give the type-2 message. Any other status
			// leaves the text empty and the button visibility as it was.
			switch (status){
			   case 1:

				   btnhadir.setVisibility(Button.INVISIBLE);
				   if (type == 1){
					    statusProgram = "Status: Anda telah sahkan untuk hadir.";
				   }else if (type == 2){
					   statusProgram = "Status: Penyertaan anda sedang diproses";
				   }
				   break;
			   case 2: //attended

				   btnhadir.setVisibility(Button.INVISIBLE);
				   statusProgram = "Status: Anda telah hadir.";
				  break;
			   case 3: 
				   btnhadir.setVisibility(Button.INVISIBLE);
				   statusProgram = "Status: Kehadiran anda direkod sebagai tidak hadir.";
					  break;
					  
			   case 4:

				   btnhadir.setVisibility(Button.INVISIBLE);
				   statusProgram = "Status: Penyertaan anda telah diterima.";
				  break;
			   case 5:

				   btnhadir.setVisibility(Button.INVISIBLE);
				   statusProgram = "Dukacita, penyertaan anda ditolak.";
				  break;
			}
		}
		
		TextView StatusTextView = (TextView) findViewById(R.id.textViewStatus);
		StatusTextView.setText(statusProgram);
		
		// The promo image is addressed by program_id alone; the default drawable is shown until
		// the loader from AppController delivers the image.
		String imageUrl = "http://youth-programs.example/senarai_program_contr/promoimage/"+program_id;
		NetworkImageView promoImage = (NetworkImageView) findViewById(R.id.imagePromo);
		promoImage.setDefaultImageResId(R.drawable.notification_template_icon_bg);
		promoImage.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
	}
	
	/**
	 * Keys match the intent extra names, so saved state and the launching intent carry the same
	 * fields.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("program_id", program_id);
		savedInstanceState.putString("title", title);
		savedInstanceState.putString("eDate", edate);
		savedInstanceState.putString("eTime", etime);
		savedInstanceState.putString("eVenue", evenue);
		savedInstanceState.putString("keterangan", keterangan);
		savedInstanceState.putInt("status", status);
		savedInstanceState.putInt("viewed", viewed);
		savedInstanceState.putInt("type", type);
		super.onSaveInstanceState(savedInstanceState);
	}
	/**
	 * Also called directly from onCreate; running it twice assigns the same values again.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    program_id = savedInstanceState.getInt("program_id");
	    title = savedInstanceState.getString("title");
	    edate = savedInstanceState.getString("eDate");
	    etime = savedInstanceState.getString("eTime");
	    evenue = savedInstanceState.getString("eVenue");
	    keterangan = savedInstanceState.getString("keterangan");
	    status = savedInstanceState.getInt("status");
	    viewed = savedInstanceState.getInt("viewed");
	    type = savedInstanceState.getInt("type");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_program_detail, menu);
		return true;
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
	 * Opens AttendanceActivity for this program id.
	 */
	public void kehadiran(View view){
		
		Intent intent = new Intent(this, AttendanceActivity.class);
		
		intent.putExtra("program_id",program_id );
		startActivity(intent);
		
	}

	/**
	 * Attend button: users whose profile upload never succeeded go through ProfileActivity first
	 * under request code 1, and all others go straight to confirmation.
	 */
	public void nakHadir(View view){

		if (!prefs.getBoolean("user_detail_uploaded", false)){
			Intent intent = new Intent(this, ProfileActivity.class);
		
			intent.putExtra("program_id",program_id );
			startActivityForResult(intent,1);
			
		}else{
			sahkanDanHadir(program_id);
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Request code 1 is the only one started here, and always for ProfileActivity.
	  if (requestCode == 1){
		  
		  // ProfileActivity returns the same id it was given, so this confirms attendance for this
		  // program.
		  if (resultCode == RESULT_OK) {
			  int program_id_return = data.getIntExtra("program_id", 0);
			  sahkanDanHadir(program_id_return);
		  }else if (resultCode == RESULT_CANCELED){

		        // On cancel the user may reopen the form; choosing yes starts request code 1
		        // again, so the cycle repeats until the form succeeds or the user declines.
		        new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert) 
		        .setTitle("Belum Berdaftar?") 
		        .setMessage("Untuk kami rekodkan kehadiran dengan lebih baik, anda perlu berdaftar dahulu. Daftar semula?") 
		        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		 
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            
		            	Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
		    			intent.putExtra("program_id",program_id );
		    			startActivityForResult(intent,1);
		            }
		 
		        })
		        .setNegativeButton("Tidak", null)
		        .show();
		  }
	  }
	}
	
	/**
	 * programid is final because the dialog's click listener captures it.
	 */
	private void sahkanDanHadir(final int programid){
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert) 
        .setTitle("Terima Kasih!") 
        .setMessage("Untuk tujuan pengesahan, adakah anda pasti untuk hadir?") 
        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
       
        		String url = null;
        		try {
					// regid is URL-encoded for the query string; programid is an int and needs no
					// encoding.
					url = "http://youth-programs.example/register_mobile/hadir?regid="+URLEncoder.encode(gcmutil.regid, "utf-8")+"&program_id="+programid;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
        		
        			@Override
        			public void onResponse(JSONObject response) {
        				Log.d(TAG, response.toString());
        				// Closes the detail screen on success; this screen does not update status
        				// itself.
        				finish();
        			
        			}
        		}, new Response.ErrorListener() {
        			@Override
        			public void onErrorResponse(VolleyError error) {
        				VolleyLog.d(TAG, "Error: " + error.getMessage());
        				// Failure keeps the screen open, so the user can press the attend button
        				// again to retry.
        				new AlertDialog.Builder(ProgramDetail.this)
        				.setIcon(android.R.drawable.ic_dialog_alert)
        				.setTitle("Ralat")
        				.setMessage("Kehadiran anda tidak dapat disahkan. Sila cuba lagi.")
        				.setPositiveButton("Ok",null)
        				.show();
        			}
        		});
        		AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
 
        })
        .setNegativeButton("Tidak", null)
        .show();
	}
}
