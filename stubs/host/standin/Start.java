/*
 * The start: runs the app in its host, Robolectric, against the stand-in programme server, from the
 * launcher activity to the programme list, and prints what the list shows.
 * mvn -B test -Dtest=standin.Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ProgramServer server = ProgramServer.start();
        try {
            Activity programList = Host.launch().get();
            ListView list = (ListView) programList.findViewById(id(programList, "listPrograms"));
            ListAdapter adapter = list.getAdapter();
            System.out.println("Device registered with the server: " + server.devices);
            System.out.println(programList.getTitle() + ": " + adapter.getCount() + " programmes");
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                ImageView icon = (ImageView) row.findViewById(id(programList, "statusview"));
                int iconId = shadowOf(icon.getDrawable()).getCreatedFromResId();
                System.out.println("[" + programList.getResources().getResourceEntryName(iconId) + "] "
                        + ((TextView) row.findViewById(id(programList, "textViewTitle"))).getText() + " | "
                        + ((TextView) row.findViewById(id(programList, "textViewDesc"))).getText());
            }
        } finally {
            server.stop();
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
