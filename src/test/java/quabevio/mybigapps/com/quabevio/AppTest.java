/*
 * Robolectric tests that run the app end to end against a ProgramServer on this machine. Before
 * each test the server starts and Host.launch() brings the app up to a ProgramList whose adapter
 * is set. Helpers tap rows and buttons, start the activity the app asked for with follow or start,
 * and run the main looper with idleUntil until a screen or the server reaches the expected state.
 * Assertions check both the views and the server's in-memory records, which are keyed by the
 * registration id read back from the app's preferences.
 */
package quabevio.mybigapps.com.quabevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.follow;
import static standin.Host.idleUntil;
import static standin.Host.launch;
import static standin.Host.start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import quabevio.mybigapps.com.quabevio.controller.AttendanceActivity;
import quabevio.mybigapps.com.quabevio.controller.MessageActivity;
import quabevio.mybigapps.com.quabevio.controller.ProfileActivity;
import quabevio.mybigapps.com.quabevio.controller.ProgramDetail;
import quabevio.mybigapps.com.quabevio.standard.GCMIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ProgramServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ProgramServer server;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Controller of the programme list returned by launch(). Pausing and resuming it makes
     * ProgramList.onResume fetch the list again.
     */
    private ActivityController<? extends Activity> list;

    @Before
    public void startApp() throws Exception {
        // Must start before launch(), because ProgramList requests the list in onResume and
        // launch() waits for that response to set the adapter.
        server = ProgramServer.start();
        app = RuntimeEnvironment.getApplication();
        // Same file GCMUtility writes (named after the package, private mode), so regid() sees the
        // id the app stored.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        list = launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns "" until the app has stored an id.
     */
    private String regid() {
        return prefs.getString("regid", "");
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the list's row for the programme, and returns the detail screen it opens. */
    private Activity open(int row) {
        ListView listView = (ListView) list.get().findViewById(R.id.listPrograms);
        // The row index serves as both position and id. The click needs a row view, so one is
        // taken from the adapter.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);
        // follow waits until the list has started an activity, then starts it.
        return follow(list.get()).get();
    }

    private AlertDialog clickAndGetDialog(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Only meaningful if the click showed a dialog; otherwise this returns whichever dialog
        // was shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The dialog is the support AlertDialog, so its title view carries appcompat's id rather
        // than Android's.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // A condition that is already true makes idleUntil run the looper exactly once, which is
        // enough for the work the button click posted.
        idleUntil(() -> true);
    }

    @Test
    public void startRegistersTheDeviceOnceAndOpensTheProgramList() {
        assertTrue(list.get() instanceof ProgramList);
        assertTrue(prefs.getBoolean("registered", false));
        // A single entry means exactly one registration reached the server, even though more than
        // one screen builds a GCMUtility.
        assertEquals(1, server.devices.size());
        assertTrue(server.devices.contains(regid()));
    }

    @Test
    public void programListShowsEachProgrammeWithItsStatusIcon() {
        ListView listView = (ListView) list.get().findViewById(R.id.listPrograms);
        // Four rows in the order the server sends them. The loop checks each row's status icon by
        // the resource it was created from.
        assertEquals(4, listView.getAdapter().getCount());
        int[] icons = {R.drawable.newone, R.drawable.tick, R.drawable.dbltick, R.drawable.tick_inside};
        for (int i = 0; i < icons.length; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            ImageView icon = (ImageView) row.findViewById(R.id.statusview);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("Bengkel Keusahawanan", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("2 Februari 2027 - Pusat Belia Ipoh", ((TextView) row.findViewById(R.id.textViewDesc)).getText().toString());

        // Row 2 opens program_id 3, so rows keep the server's order.
        Activity detail = open(2);
        assertEquals(3, detail.getIntent().getIntExtra("program_id", 0));
        assertEquals("Bengkel Keusahawanan", text(detail, R.id.textViewTitle));
        assertEquals("9:00 pagi", text(detail, R.id.textViewTime));
        assertEquals("Status: Penyertaan anda sedang diproses", text(detail, R.id.textViewStatus));
        // The second button is hidden for this programme.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.button2).getVisibility());
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void detailFromANotificationFetchesTheProgrammeMarksItViewedAndShowsItsImage() {
        // Only program_id is passed, as from a notification, so the screen must fetch the rest
        // from the server; the title check waits for that reply.
        Intent intent = new Intent(app, ProgramDetail.class).putExtra("program_id", 1);
        Activity detail = start(intent).get();
        idleUntil(() -> text(detail, R.id.textViewTitle).equals("Kem Kepimpinan Belia"));
        assertEquals("Dewan Belia Shah Alam", text(detail, R.id.textViewVenue));
        assertEquals("Jenis Penyertaan: Terbuka kepada semua Belia.", text(detail, R.id.textViewJenis));
        assertEquals("Hadir", text(detail, R.id.button2));
        // The server records a viewed call under "regid/program_id"; here the programme is 1.
        idleUntil(() -> server.viewed.contains(regid() + "/1"));
        ImageView promo = (ImageView) detail.findViewById(R.id.imagePromo);
        // The promo image loads asynchronously; a BitmapDrawable means a decoded image has
        // arrived.
        idleUntil(() -> promo.getDrawable() instanceof BitmapDrawable);

        Activity noImage = open(3);
        // A second viewed record by the time the looper is idle would make idleUntil time out. The
        // image of the row 3 screen stays the placeholder resource.
        idleUntil(() -> server.viewed.size() == 1);
        assertEquals(R.drawable.notification_template_icon_bg,
                shadowOf(((ImageView) noImage.findViewById(R.id.imagePromo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void confirmingWithASavedProfileRecordsItAndTheListShowsIt() {
        // With this flag set, tapping the button goes straight to the confirm dialog instead of
        // the profile form.
        prefs.edit().putBoolean("user_detail_uploaded", true).commit();
        Activity detail = open(0);
        AlertDialog dialog = clickAndGetDialog(detail, R.id.button2);
        assertEquals("Untuk tujuan pengesahan, adakah anda pasti untuk hadir?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        idleUntil(detail::isFinishing);
        // The server stores 1 for the hadir route and 2 for kehadiran; row 0 is programme 1.
        assertEquals(Integer.valueOf(1), server.statusHadir.get(regid() + "/1"));

        // After the reload, idleUntil waits for row 0's icon to become dbltick.
        list.pause().resume();
        ListView listView = (ListView) list.get().findViewById(R.id.listPrograms);
        idleUntil(() -> shadowOf(((ImageView) listView.getAdapter().getView(0, null, listView)
                .findViewById(R.id.statusview)).getDrawable()).getCreatedFromResId() == R.drawable.dbltick);
    }

    /** Taps "Hadir" with no saved profile, and returns the intent that asks ProfileActivity for a result. */
    private static Intent nakHadirWithoutProfile(Activity detail) {
        detail.findViewById(R.id.button2).performClick();
        // Without an uploaded profile, the button asks for ProfileActivity for a result.
        // Robolectric only records that intent, so callers start the activity themselves.
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    /** Fills in the profile form as a user would, with the given phone number. */
    private static void fillProfile(Activity profile, String tel) {
        int[] fields = {R.id.nama, R.id.mykad, R.id.alamat1, R.id.alamat2, R.id.poskod, R.id.email, R.id.notel};
        String[] values = {"Siti Aminah", "900101105566", "No 1 Jalan Mawar", "Taman Melur", "40000", "siti@contoh.my", tel};
        // Fills the seven text fields in order. Position 5 of the city spinner is the entry the
        // server is expected to receive as "Shah Alam".
        for (int i = 0; i < fields.length; i++) {
            ((EditText) profile.findViewById(fields[i])).setText(values[i]);
        }
        ((Spinner) profile.findViewById(R.id.bandar)).setSelection(5);
    }

    @Test
    public void profileFormChecksFieldsThenRegistersAndReturnsToConfirm() {
        Activity detail = open(1);
        Intent toProfile = nakHadirWithoutProfile(detail);
        Activity profile = start(toProfile).get();
        // With an empty phone number, register shows the phone message and sends nothing.
        fillProfile(profile, "");
        AlertDialog dialog = clickAndGetDialog(profile, R.id.buttonDaftar);
        assertEquals("Sila masukkan nombor telefon anda.\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.profiles.isEmpty());

        ((EditText) profile.findViewById(R.id.notel)).setText("0123456789");
        // With the phone filled, the upload succeeds and the form closes itself.
        profile.findViewById(R.id.buttonDaftar).performClick();
        idleUntil(profile::isFinishing);
        assertEquals("Shah Alam", server.profiles.get(regid()).get("bandar"));
        // The form passes on the programme it was opened for: row 1 is programme 2.
        assertEquals("2", server.profiles.get(regid()).get("program_id"));
        assertTrue(prefs.getBoolean("user_detail_uploaded", false));
        // A fresh ProfileActivity shows the saved name again.
        assertEquals("Siti Aminah", text(start(new Intent(app, ProfileActivity.class)).get(), R.id.nama));

        // Robolectric does not route results between activities it builds separately, so the
        // profile's result code and intent are handed to the detail screen by hand. The detail
        // then shows the dialog whose title is checked.
        shadowOf(detail).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("Terima Kasih!", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void profileThatFailedToUploadIsAskedForAgain() {
        Activity detail = open(1);
        Activity profile = start(nakHadirWithoutProfile(detail)).get();
        fillProfile(profile, "0123456789");
        // With the server gone the upload fails. The form stays open, and another tap on the
        // detail's button asks for ProfileActivity again.
        server.stop();
        profile.findViewById(R.id.buttonDaftar).performClick();
        assertFalse(profile.isFinishing());
        assertEquals(ProfileActivity.class.getName(), nakHadirWithoutProfile(detail).getComponent().getClassName());
    }

    @Test
    public void cancelledProfileOffersItAgain() {
        Activity detail = open(0);
        Intent toProfile = nakHadirWithoutProfile(detail);
        Activity profile = start(toProfile).get();
        // Cancel closes the form.
        profile.findViewById(R.id.buttonBatal).performClick();
        assertTrue(profile.isFinishing());

        // Given the cancelled result, the detail offers registration again; the positive button
        // requests ProfileActivity once more.
        shadowOf(detail).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Belum Berdaftar?", title(dialog));
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void kehadiranRecordsAttendanceAndTheDetailShowsIt() {
        Activity detail = open(1);
        // The attendance button opens AttendanceActivity for programme 2.
        detail.findViewById(R.id.buttonKehadiran).performClick();
        Activity attendance = follow(detail).get();
        assertTrue(attendance instanceof AttendanceActivity);
        idleUntil(() -> text(attendance, R.id.textViewOutcome).equals("Kehadiran anda telah direkodkan."));
        // The kehadiran route stores 2, unlike the 1 stored by hadir.
        assertEquals(Integer.valueOf(2), server.statusHadir.get(regid() + "/2"));

        list.pause().resume();
        // open(1) sits inside the condition, so each pass taps the row again and opens a new
        // detail screen, until one shows the attended status from the reloaded list.
        idleUntil(() -> text(open(1), R.id.textViewStatus).equals("Status: Anda telah hadir."));
    }

    /** Sends a push message as GCM does, runs the service the receiver starts, and returns its notification. */
    private Notification push(String... extras) {
        // The extras are name/value pairs: push("type", "message", "title", "T") sets type=message
        // and title=T. An odd count throws at extras[i + 1].
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // GCM's receive action routes the broadcast to the app's receiver. One looper pass
        // delivers it, and that receiver then asks for the service.
        app.sendBroadcast(intent);
        idleUntil(() -> true);
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first notification the manager holds.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent target(Notification n) {
        // The intent saved in the notification's PendingIntent, which is the screen a tap would
        // open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesPostNotificationsOpeningTheirScreens() {
        // All three types post the sent title and message and open ProgramDetail for programme 2.
        for (String type : new String[]{"new_event", "attendance_confirm", "program_reminder"}) {
            Notification n = push("type", type, "title", "Larian Amal", "message", type, "program_id", "2");
            assertEquals("Larian Amal", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(type, n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(ProgramDetail.class.getName(), target(n).getComponent().getClassName());
            assertEquals(2, target(n).getIntExtra("program_id", 0));
        }
        // A cancellation appends a suffix to the title.
        Notification cancel = push("type", "program_cancel", "title", "Larian Amal", "message", "Maaf", "program_id", "2");
        assertEquals("Larian Amal telah dibatalkan", cancel.extras.getString(Notification.EXTRA_TITLE));

        // That notification's target still loads programme 2 from the server.
        Activity detail = start(target(cancel)).get();
        idleUntil(() -> text(detail, R.id.textViewTitle).equals("Larian Amal"));

        // A message_type of send_error takes the error branch: a fixed title and ProgramList as
        // the target.
        Notification error = push("message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE");
        assertEquals("Send error", error.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ProgramList.class.getName(), target(error).getComponent().getClassName());
    }

    @Test
    public void messagesAreStoredAndListed() {
        push("type", "message", "title", "Selamat datang", "message", "Terima kasih kerana mendaftar.");
        Notification n = push("type", "message", "title", "Peringatan", "message", "Kemas kini biodata anda.");
        assertEquals(MessageActivity.class.getName(), target(n).getComponent().getClassName());

        ListView messages = (ListView) start(target(n)).get().findViewById(R.id.listMessages);
        // Both messages are stored and listed oldest first, each as its title and message joined
        // by a newline.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Selamat datang\nTerima kasih kerana mendaftar.", messages.getAdapter().getItem(0));
        assertEquals("Peringatan\nKemas kini biodata anda.", messages.getAdapter().getItem(1));
    }
}
