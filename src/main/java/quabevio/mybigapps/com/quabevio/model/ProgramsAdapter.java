/*
 * Turns a JSONArray of program records into ProgramDS objects once, when the adapter is built, and
 * serves them to an Android list view. getCount, getItem and getView all read that one cached
 * programList, so later changes to the JSONArray do not show up. Each row shows the title, a
 * date-and-venue line and a status icon picked from viewed and status.
 */
package quabevio.mybigapps.com.quabevio.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.mybigapps.com.quabevio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramsAdapter extends BaseAdapter {
    List<ProgramDS> programList = null;
    Context context;
    JSONArray data;

    public ProgramsAdapter(Context context, JSONArray data) {

        this.context = context;
        this.data = data;

        // Must run after data is assigned, because getDataForListView reads this.data. It also
        // makes programList non-null before getCount is ever called.
        programList = getDataForListView();

    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public ProgramDS getItem(int position) {
        return programList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position rather than ProgramDS.id, so an id changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Inflates a row only when no recycled view is offered. A reused view keeps its old text
        // and icon until they are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.program_item, null);
        }

        TextView titleView = (TextView) vi.findViewById(R.id.textViewTitle);
        TextView descView = (TextView) vi.findViewById(R.id.textViewDesc);
        ImageView statimg = (ImageView) vi.findViewById(R.id.statusview);

        ProgramDS program = programList.get(position);
        titleView.setText(program.title);
        descView.setText(program.desc);

        // An unviewed program always gets the new icon, whatever its status. For a viewed one,
        // status 0, 1 and 4 each pick an icon, and any other value sets none, leaving the inflated
        // or recycled image.
        if (program.viewed == 0){
            statimg.setImageResource(R.drawable.newone);
        }else{
            if (program.getStatus()==0){
                statimg.setImageResource(R.drawable.tick);
            }else if (program.getStatus()==1){
                statimg.setImageResource(R.drawable.dbltick);
            }else if (program.getStatus()==4){
                statimg.setImageResource(R.drawable.tick_inside);
            }
        }

        return vi;
    }

    public List<ProgramDS> getDataForListView() {
        List<ProgramDS> programsList = new ArrayList<>();

        for(int i=0;i<data.length();i++) {
            ProgramDS program = new ProgramDS();
            // A missing key or wrong type throws JSONException, which is logged and skips the
            // whole entry. programList can then be shorter than data, and its positions stop
            // matching the array indexes.
            try {
                JSONObject event = data.getJSONObject(i);

                program.id = event.getInt("program_id");
                program.title = event.getString("nama_program");
                // For tarikh "A" and tempat "B" the row subtitle becomes "A - B".
                program.desc =  event.getString("tarikh") + " - " + event.getString("tempat");

                program.eDate = event.getString("tarikh");
                program.eTime = event.getString("masa");
                program.eVenue = event.getString("tempat");

                program.status = event.getInt("status_hadir");
                program.viewed = event.getInt("viewed");
                program.type = event.getInt("type");

                program.keterangan = event.getString("keterangan");

                programsList.add(program);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return programsList;
    }


}
