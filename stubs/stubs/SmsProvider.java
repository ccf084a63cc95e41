package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's SMS provider (authority "sms"), which Robolectric lacks. It keeps the
 * messages in an in-memory SQLite table and serves only what the app calls: insert into
 * content://sms, content://sms/inbox (type 1) and content://sms/sent (type 2), query and update.
 * A new address gets a new thread_id, a known address its thread.
 */
public class SmsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String box = uri.getLastPathSegment();
        if ("inbox".equals(box)) {
            row.put("type", 1);
        } else if ("sent".equals(box)) {
            row.put("type", 2);
        }
        String address = row.getAsString("address");
        row.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms"
                + " WHERE address = ? LIMIT 1), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                new String[]{address}));
        return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
