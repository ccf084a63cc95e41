/*
 * Robolectric tests that feed SMS broadcasts through Phone.receive and check four effects: alert
 * sounds counted through ShadowMediaPlayer, rows in the SMS provider, the notification with id
 * 100, and the PopUpService start. They cover delivered and received broadcasts, a message
 * arriving while the app is in front, the sound and popup settings under different ringer modes,
 * and the notification and popup actions. The last test checks the components the package manager
 * resolves for the default-SMS-app intents.
 */
package com.sms.service;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.sms.osmessenger.*;
import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import static android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION;
import static android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
import static com.sms.service.Phone.nextActivity;
import static com.sms.service.Phone.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private int played;

    @Before
    public void setUp() {
        Phone.installSmsProvider();
        // Each media source the app prepares increments played, so played counts alert sounds.
        // Each source gets a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played++;
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    /** The stored messages as "address body type read", newest first. */
    private String stored() {
        // Newest first, with each row as address, body, type and read ending in ';', so an empty
        // provider gives the empty string.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"address", "body", "type", "read"}, null, null, "date DESC");
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getInt(2)).append(' ').append(cursor.getInt(3)).append(';');
        }
        cursor.close();
        return rows.toString();
    }

    private String notified() {
        // Returns the title and text of the notification posted with id 100. Null means none is
        // showing, because it was never posted or was cancelled.
        Notification notification = shadowOf(notifications).getNotification(100);
        return notification == null ? null : notification.extras.get(Notification.EXTRA_TITLE)
                + " " + notification.extras.get(Notification.EXTRA_TEXT);
    }

    @Test
    public void deliveredSmsSoundsIsStoredNotifiedAndPoppedUp() throws Exception {
        // Two PDUs arrive in one broadcast. The expected results are one stored row "Hello" that
        // is inbox type (1) and unread (0), one sound, one notification and one popup start.
        Phone.receive(SMS_DELIVER_ACTION, "+15551234", "Hel", "lo");
        assertEquals(1, played);
        assertEquals("+15551234 Hello 1 0;", stored());
        assertEquals("+15551234 Hello", notified());
        assertNotNull(Phone.startPopup());
    }

    @Test
    public void deliveredSmsWhileAppRunsOnlyRefreshesTheList() throws Exception {
        // The activity built by setup has run onResume, so the app-running flag is true when the
        // SMS arrives. The test expects the list to refresh with no notification and no service
        // start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.receive(SMS_DELIVER_ACTION, "+15551234", "Hello");
        assertEquals(1, ((ListView) main.findViewById(R.id.lvConversation)).getCount());
        assertNull(notified());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsAndRingerModeChooseAlertAndPopup() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // With sound and popup off, a notification must still be posted but no popup started.
        SaveShare.addSettingSound(app, false);
        SaveShare.addSettingPopup(app, false);
        Phone.receive(SMS_DELIVER_ACTION, "+1", "a");
        assertEquals("+1 a", notified());
        assertNull(shadowOf(app).getNextStartedService());
        // Sound is off throughout, so played stays 0. In silent mode the vibrator must also stay
        // off, and in vibrate mode it must run for 2000 ms.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Phone.receive(SMS_DELIVER_ACTION, "+1", "b");
        assertEquals(0, played);
        assertFalse(shadowOf(vibrator).isVibrating());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Phone.receive(SMS_DELIVER_ACTION, "+1", "c");
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void receivedSmsSoundsNotifiesAndPopsUpWithoutStoring() throws Exception {
        // Sound and popup are off here, yet the expected values require a RECEIVED broadcast to
        // play once, notify and start the popup, while storing nothing.
        SaveShare.addSettingSound(app, false);
        SaveShare.addSettingPopup(app, false);
        Phone.receive(SMS_RECEIVED_ACTION, "+15551234", "Hel", "lo");
        assertEquals(1, played);
        assertEquals("", stored());
        assertEquals("+15551234 Hello", notified());
        assertNotNull(Phone.startPopup());
    }

    @Test
    public void notificationTapOpensTheConversation() throws Exception {
        Phone.receive(SMS_RECEIVED_ACTION, "+1", "a");
        // Both broadcasts post under id 100, so the second replaces the first. Only the delivered
        // message is stored, so the opened conversation's first row must be Hello.
        Phone.receive(SMS_DELIVER_ACTION, "+15551234", "Hello");
        // send fires the PendingIntent as a tap would, and idling lets what it starts run before
        // the checks.
        shadowOf(notifications).getNotification(100).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notified());
        // The activity is built from the intent the tap started, so the number that intent carries
        // must select the +15551234 rows.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, nextActivity()).setup().get();
        assertEquals("Hello", ((ListView) messages.findViewById(R.id.lvMessages)).getItemAtPosition(0));
    }

    private PopUpService popup(Intent start, int clicked) {
        // Builds the service from the intent the receiver started, clicks one view and requires
        // the service to stop itself afterwards.
        PopUpService popup = Robolectric.buildService(PopUpService.class, start).create().startCommand(0, 1).get();
        popup.mView.findViewById(clicked).performClick();
        assertTrue(shadowOf(popup).isStoppedBySelf());
        return popup;
    }

    @Test
    public void popupShowsTheSmsAndItsButtonsAct() throws Exception {
        Phone.receive(SMS_DELIVER_ACTION, "+15551234", "Hello");
        Intent start = shadowOf(app).getNextStartedService();
        // A tap on the main area must show the number (there is no contact) and the body with a
        // non-empty time, leaving the message unread and the notification in place.
        PopUpService popup = popup(start, R.id.relMain);
        assertEquals("+15551234 Hello", text(popup.mView, R.id.tvName) + " " + text(popup.mView, R.id.tvSmsPopUp));
        assertNotEquals("", text(popup.mView, R.id.tvTimePopUp));
        assertEquals("+15551234 Hello 1 0;", stored());
        assertNotNull(notified());
        popup(start, R.id.btnSetting);
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Close must mark the message read, cancel the notification and open nothing.
        popup(start, R.id.tvClose);
        assertEquals("+15551234 Hello 1 1;", stored());
        assertNull(notified());
        assertNull(nextActivity());
        PopUpService restarted = Robolectric.setupService(PopUpService.class);
        // A start with a null intent must make the service stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void popupReplyMarksReadAndOpensTheConversation() throws Exception {
        Phone.receive(SMS_DELIVER_ACTION, "+15551234", "Hello");
        // Reply must mark the message read, cancel the notification and open MessagesActivity with
        // the sender's number.
        popup(shadowOf(app).getNextStartedService(), R.id.tvReply);
        assertEquals("+15551234 Hello 1 1;", stored());
        assertNull(notified());
        Intent reply = nextActivity();
        assertEquals(MessagesActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("+15551234", ((SMS) reply.getParcelableExtra("sms")).getNumber());
    }

    @Test
    public void defaultSmsRolePartsAreDeclared() {
        // Checks the three parts a default SMS app declares: a respond-via-message service, an MMS
        // WAP push receiver and an activity for SENDTO with smsto:.
        PackageManager pm = app.getPackageManager();
        Uri smsto = Uri.parse("smsto:+15551234");
        assertEquals(HeadlessSmsSendService.class.getName(), pm.resolveService(
                new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, smsto), 0).serviceInfo.name);
        assertEquals(MMSBroadcastReceiver.class.getName(), pm.queryBroadcastReceivers(new Intent(
                Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message"), 0)
                .get(0).activityInfo.name);
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, smsto);
        assertEquals(MessagesActivity.class.getName(), pm.resolveActivity(sendTo, 0).activityInfo.name);
        // Building MessagesActivity from the bare SENDTO intent, with no "sms" extra, exercises
        // the path that reads the number from the URI.
        Robolectric.buildActivity(MessagesActivity.class, sendTo).setup();
    }
}
