/*
 * Runs the app's launcher activity under Robolectric with an SMS provider installed. When both
 * properties are given, it moves the activity to the background, delivers one SMS through Phone,
 * and prints the notification and the popup's three text fields. It then prints each row of the
 * main conversation list. Results go to standard output, and nothing is asserted.
 */
package com.sms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.provider.Telephony;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sms.osmessenger.MainActivity;
import com.sms.osmessenger.R;
import com.sms.ultils.SMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric as the launcher does and, given -Dsender and -Dtext, delivers
 * that SMS as the phone does. Prints what the screens then show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.installSmsProvider();
        // Gives every media source a 300 ms duration and no preparation delay, because
        // Robolectric's media player needs info for any data source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment
                .getApplication().getPackageManager().getLaunchIntentForPackage("com.sms.osmessenger")).setup();
        String sender = System.getProperty("sender"), text = System.getProperty("text");
        if (sender != null && text != null) {
            // Stops the activity first, so the message arrives while the app is in the background,
            // as it would from the phone.
            main.pause().stop();
            Phone.receive(Telephony.Sms.Intents.SMS_DELIVER_ACTION, sender, text);
            // The first active notification is read; if none was posted, indexing [0] throws and
            // the test fails.
            Notification notification = RuntimeEnvironment.getApplication()
                    .getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
            System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.get(Notification.EXTRA_TEXT));
            PopUpService popup = Phone.startPopup();
            if (popup != null) {
                System.out.println("Popup: " + Phone.text(popup.mView, R.id.tvName) + ": "
                        + Phone.text(popup.mView, R.id.tvSmsPopUp) + " (" + Phone.text(popup.mView, R.id.tvTimePopUp) + ")");
            }
        }
        // Reads the same activity after any delivery, so a delivered message can show up in the
        // count below.
        ListAdapter list = ((ListView) main.get().findViewById(R.id.lvConversation)).getAdapter();
        System.out.println("Conversations: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // The cast assumes the adapter's items are SMS objects.
            SMS sms = (SMS) list.getItem(i);
            System.out.println("  " + sms.getName() + ": " + sms.getBody() + " (" + sms.getDate() + ")");
        }
    }
}
