package com.sms.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sms.osmessenger.MessagesActivity;
import com.sms.ultils.SMS;

/**
 * Target of the new-SMS notification tap. It clears notification 100 and opens MessagesActivity on
 * the message.
 */
public class BroadCastOpen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SMS sms = intent.getParcelableExtra("sms");

        cancelNotification(context, 100);

        Intent Messages = new Intent(context, MessagesActivity.class);
        Messages.putExtra("sms", sms);
        Messages.putExtra("checkFrag", true);
        // NEW_TASK is required to start an activity from a receiver context.
        Messages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(Messages);
    }

    public void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
}
