/*
 * Receiver for the SMS_RECEIVED action. It alerts, joins the message parts and builds an SMS
 * model, and when the app is not running it posts notification 100 and starts PopUpService. Unlike
 * NewSmsReceiver, it does not store the message or refresh DataProvider, and it ignores the sound
 * and popup settings.
 */
package com.sms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.sms.osmessenger.R;
import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

public class SmsReciver extends BroadcastReceiver {

	final SmsManager sms = SmsManager.getDefault();
	private AudioManager myAudioManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		myAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			// The alert runs before the action check, so every broadcast delivered here plays the
			// tone or vibrates.
			Var.signalStatus(context, "sms.mp3");
		} else if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(2000);
		}
		final String MSG_TYPE = intent.getAction();

		// Other actions end here, after the alert.
		if (MSG_TYPE.equals("android.provider.Telephony.SMS_RECEIVED")) {
			SaveShare.addSmsInComing(context,true);

			final Bundle bundle = intent.getExtras();
			
			final Object[] pdusObj = (Object[]) bundle.get("pdus");
			String body = "";

			// The joining works as in NewSmsReceiver: each PDU's text is appended, and only the
			// last iteration builds and shows the message.
			for (int i = 0; i < pdusObj.length; i++) {

				SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

				body += currentMessage.getDisplayMessageBody();
				if (i < pdusObj.length - 1) {
					continue;
				}
				String address = currentMessage.getDisplayOriginatingAddress();

				SMS smsInCome = new SMS();
				smsInCome.setId(Var.getIdSms(context, address));
				try {
					smsInCome.setThreadId(Var.getThreadIdSMSWithNumber(context, address));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				smsInCome.setBody(body);
				smsInCome.setNumber(address);
				smsInCome.setName(Var.getContactName(context, address));
				smsInCome.setDate(Var.getFormattedDate(String.valueOf(System.currentTimeMillis())));

				if(!(SaveShare.getAppRunning(context)))
				{
					Notifications(context, smsInCome);

					// The popup starts whenever the app is not running; there is no popup-setting
					// check here.
					Intent popup = new Intent(context, PopUpService.class);
					popup.putExtra("sms", smsInCome);
					popup.putExtra("checkFrag", true);
					popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startService(popup);
				}
			}
		}

	}

	/**
	 * notification
	 */
	public void Notifications(Context context, SMS sms) {

		Intent notificationIntent = new Intent(context, BroadCastOpen.class);
		notificationIntent.putExtra("sms", sms);
		notificationIntent.putExtra("checkFrag", true);

		// Same component and request code 0 as in NewSmsReceiver, so both receivers share one
		// PendingIntent, updated with each message.
		PendingIntent intent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// There is no setAutoCancel, so after a tap the notification stays until BroadCastOpen or
		// PopUpService cancels id 100.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(
						R.drawable.icon_noty)
				.setContentTitle(sms.getName()).setContentText(sms.getBody())
				.setContentIntent(intent).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(100, notification);

	}
}
