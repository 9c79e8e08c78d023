/*
 * Wraps a SQLiteOpenHelper for messages.db at version 1, which holds a single table. Its
 * autoincrement _id records insertion order. open() must come before createMessage or
 * getAllMessages, because both use the database field that only open() sets, and close() comes
 * after. MessageActivity does this around each read.
 */
package quabevio.mybigapps.com.quabevio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages stored on the device, in SQLite.
 */
public class MessageDataSource {
    private static final String TABLE_MESSAGES = "messages";

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public MessageDataSource(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "messages.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // message is declared not null. SQLiteDatabase.insert catches the constraint error
                // and returns -1, so createMessage with a null message stores nothing and throws
                // nothing.
                db.execSQL("create table " + TABLE_MESSAGES
                        + " (_id integer primary key autoincrement, title text, message text not null)");
            }

            // Runs only when the version passed above exceeds the one on disk; at 1 it is never
            // called.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createMessage(String title, String message) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        database.insert(TABLE_MESSAGES, null, values);
    }

    /**
     * Each stored message as "title" and "message" on two lines, oldest first.
     */
    public List<String> getAllMessages() {
        List<String> messages = new ArrayList<>();
        Cursor cursor = database.query(TABLE_MESSAGES, new String[]{"title", "message"},
                null, null, null, null, "_id");
        // An empty table gives an empty list. A title "Hi" with message "Welcome" becomes
        // "Hi\nWelcome", and a null title is concatenated as "null".
        while (cursor.moveToNext()) {
            messages.add(cursor.getString(0) + "\n" + cursor.getString(1));
        }
        cursor.close();
        return messages;
    }
}
