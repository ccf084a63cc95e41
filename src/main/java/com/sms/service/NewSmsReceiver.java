/*
 * Handles an incoming SMS broadcast. It first plays a tone or vibrates, based on the ringer mode
 * and the sound setting, and sets the incoming flag. It then joins the PDU bodies, writes the
 * message through Var.putSmsToDatabase and refreshes DataProvider. It builds an SMS model from the
 * last PDU with its id, thread, contact name and date. When SaveShare reports the app is not
 * running, it posts notification 100 and, if popups are enabled, starts PopUpService with that
 * model.
 */
package com.sms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import com.sms.osmessenger.R;
import com.sms.ultils.DataProvider;
import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

/**
 * Receives incoming SMS, stores them and shows a notification and popup
 * when the app is not running.
 */
public class NewSmsReceiver extends BroadcastReceiver {

    private AudioManager myAudioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The sound setting gates only the tone. Vibrate mode always vibrates for 2000 ms, and
        // silent mode does neither.
        if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (SaveShare.getSettingSound(context)) {
                Var.signalStatus(context, "sms.mp3");
            }
        } else if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(2000);
        }
        final Bundle bundle = intent.getExtras();
        // The flag is set before parsing, so it is true even when the extras are missing or
        // parsing fails.
        SaveShare.addSmsInComing(context, true);

        try {

            if (bundle != null) {

                // A missing "pdus" extra makes pdusObj null, and the exception lands in the outer
                // catch. A long message's parts are joined and handled once.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                String body = "";

                // For example, with three PDUs, iterations 0 and 1 append their text and continue.
                // Iteration 2 appends the last part and runs the rest once, taking the sender
                // address from the last PDU.
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage
                            .createFromPdu((byte[]) pdusObj[i]);
                    body += currentMessage.getDisplayMessageBody();
                    if (i < pdusObj.length - 1) {
                        continue;
                    }

                    ContentResolver CR = context.getContentResolver();
                    // The message is stored before Var.getIdSms is called with the sender address
                    // below.
                    Var.putSmsToDatabase(CR, currentMessage, body);
                    DataProvider.getInstance().UpdateMessage();

                    String address = currentMessage
                            .getDisplayOriginatingAddress();
                    SMS smsInCome = new SMS();
                    smsInCome.setId(Var.getIdSms(context, address));
                    // If the thread lookup fails, the thread id stays unset, but the notification
                    // and popup still go out.
                    try {
                        smsInCome.setThreadId(Var
                                .getThreadIdSMSWithNumber(context, address));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    smsInCome.setBody(body);
                    smsInCome.setNumber(address);
                    smsInCome.setName(Var.getContactName(context, address));
                    // The date is the time the message was received on this device, not the PDU's
                    // own timestamp.
                    smsInCome
                            .setDate(Var.getFormattedDate(String.valueOf(System.currentTimeMillis())));

                    // When the app is running, the only effects are the alert, the stored message
                    // and the DataProvider update.
                    if (!(SaveShare.getAppRunning(context))) {
                        Notifications(context, smsInCome);

                        if (SaveShare.getSettingPopup(context)) {
                            Intent popup = new Intent(context,
                                    PopUpService.class);
                            popup.putExtra("sms", smsInCome);
                            popup.putExtra("checkFrag", true);
                            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startService(popup);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * notification
     */
    public void Notifications(Context context, SMS sms) {

        // Tapping the notification sends a broadcast to BroadCastOpen with the SMS parcel; it does
        // not open an activity directly.
        Intent notificationIntent = new Intent(context, BroadCastOpen.class);
        notificationIntent.putExtra("sms", sms);
        notificationIntent.putExtra("checkFrag", true);

        // Request code 0 means every call matches the same PendingIntent; the update flag gives
        // it this message's extras.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification on tap. Posting under the fixed id 100 replaces
        // any earlier message notification, so only the latest one shows.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_noty)
                .setContentTitle(sms.getName()).setContentText(sms.getBody())
                .setContentIntent(intent).setAutoCancel(true).build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(100, notification);

    }
}
