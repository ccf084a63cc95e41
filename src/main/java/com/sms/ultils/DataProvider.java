/*
 * Builds the conversation list by reading every stored message newest first and keeping the first
 * row seen for each thread_id, which is that thread's newest message. The singleton holds the
 * context and adapter given to init. UpdateMessage then replaces the adapter's contents with the
 * new list.
 */
package com.sms.ultils;

import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The in-app conversation list: the newest message of each thread, shown by MainActivity's
 * adapter. Until MainActivity sets it up, UpdateMessage does nothing.
 */
public class DataProvider {

    private static DataProvider instance;
    private Context context;
    private ArrayAdapter<SMS> adapter;

    public static DataProvider getInstance() {
        // Created on the first call. Later calls return the same object, so what init stores is
        // seen by every caller.
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    public void init(Context context, ArrayAdapter<SMS> adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void UpdateMessage() {
        if (adapter == null) {
            return;
        }
        ArrayList<SMS> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Var.SMS_URI,
                new String[]{"_id", "thread_id", "address", "body", "date"}, null, null, "date DESC");
        if (cursor != null) {
            HashSet<String> threads = new HashSet<>();
            while (cursor.moveToNext()) {
                // HashSet.add returns false for a thread already seen. With rows dated 3 (thread
                // A), 2 (thread B) and 1 (thread A), the list gets A's date-3 row and B's row, and
                // A's date-1 row is skipped.
                if (threads.add(cursor.getString(1))) {
                    SMS sms = new SMS();
                    sms.setId(cursor.getString(0));
                    sms.setThreadId(cursor.getString(1));
                    sms.setNumber(cursor.getString(2));
                    // One contact lookup per conversation, not per stored message.
                    sms.setName(Var.getContactName(context, cursor.getString(2)));
                    sms.setBody(cursor.getString(3));
                    sms.setDate(Var.getFormattedDate(cursor.getString(4)));
                    list.add(sms);
                }
            }
            cursor.close();
        }
        // The adapter is cleared only after the query finishes, and a null cursor leaves it empty.
        adapter.clear();
        adapter.addAll(list);
    }
}
