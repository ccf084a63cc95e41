/*
 * Static helpers whose only state is the SMS content URI. initColor and initTheme are parallel
 * lists, so the index stored by SaveShare.addAppTheme selects both a colour and an image. The
 * provider helpers insert incoming messages into the inbox, find the newest _id or thread_id for a
 * number, mark a message read and map numbers to contact names. They route single-value queries
 * through first, which closes each cursor it is given.
 */
package com.sms.ultils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import com.sms.osmessenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Shared helpers: theme colours and images, fonts, the alert sound and the SMS provider calls.
 */
public class Var {

    /**
     * Root of the SMS provider. The inbox and sent boxes are reached by appending a path segment.
     */
    public static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * The theme colours; index for index they match initTheme.
     */
    public static ArrayList<String> initColor() {
        // Returns a new list on each call, so a caller may change it without affecting others.
        // Index 2 gives the third colour.
        return new ArrayList<>(Arrays.asList("#2196F3", "#4CAF50", "#F44336", "#9C27B0"));
    }

    public static ArrayList<Integer> initTheme() {
        return new ArrayList<>(Arrays.asList(R.drawable.theme_0, R.drawable.theme_1,
                R.drawable.theme_2, R.drawable.theme_3));
    }

    public static Typeface getFont(Context context, String font) {
        // font is a path inside the assets folder, and a new Typeface is created on every call.
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    /**
     * Plays the named asset once; the player is released when it is done.
     */
    public static void signalStatus(Context context, String sound) {
        MediaPlayer player = new MediaPlayer();
        try {
            // The descriptor gives an offset and length into the packaged asset data, which is why
            // setDataSource takes all three instead of a path.
            AssetFileDescriptor afd = context.getAssets().openFd(sound);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing is possible here because setDataSource has already taken what it needs from
            // the descriptor.
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Stores an incoming message as unread (read 0) with type 1, the provider's inbox type. The
     * sender comes from the PDU but the body is passed in, so a caller can store the joined text
     * of a multi-part message once. The date is the time of receipt, not the PDU's timestamp.
     */
    public static void putSmsToDatabase(ContentResolver contentResolver, SmsMessage sms, String body) {
        ContentValues values = new ContentValues();
        values.put("address", sms.getOriginatingAddress());
        values.put("body", body);
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("type", 1);
        contentResolver.insert(Uri.withAppendedPath(SMS_URI, "inbox"), values);
    }

    /**
     * The first column of the cursor's first row, or otherwise when there is none.
     */
    private static String first(Cursor cursor, String otherwise) {
        if (cursor == null) {
            return otherwise;
        }
        try {
            // The finally block closes the cursor on every path, including when getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : otherwise;
        } finally {
            cursor.close();
        }
    }

    private static String newest(Context context, String column, String number) {
        // Sorted newest first, so first returns the newest row's value, or null when the number
        // has no stored message.
        return first(context.getContentResolver().query(SMS_URI, new String[]{column},
                "address = ?", new String[]{number}, "date DESC"), null);
    }

    /**
     * The _id of the newest stored message from that number.
     */
    public static String getIdSms(Context context, String number) {
        return newest(context, "_id", number);
    }

    public static String getThreadIdSMSWithNumber(Context context, String number) {
        return newest(context, "thread_id", number);
    }

    /**
     * The contact's name for that number, or the number when no contact has it.
     */
    public static String getContactName(Context context, String number) {
        // Uri.encode keeps characters such as + from being read as URI syntax in the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // With no matching contact the number itself is returned, which is why unsaved senders
        // appear by number.
        return first(context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null), number);
    }

    public static String getFormattedDate(String millis) {
        // millis is the provider's date column as text, and a non-numeric value throws
        // NumberFormatException. The result shows day/month and 24-hour time with no year, in the
        // default time zone.
        return new SimpleDateFormat("dd/MM HH:mm").format(new Date(Long.parseLong(millis)));
    }

    public static void markSmsRead(Context context, SMS sms) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Matches by _id only, so the SMS must carry an id read from the provider. An id that
        // matches no row updates nothing.
        context.getContentResolver().update(SMS_URI, values, "_id = ?", new String[]{sms.getId()});
    }
}
