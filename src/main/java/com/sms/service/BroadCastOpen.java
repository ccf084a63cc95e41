/*
 * Handles a tap on an incoming-message notification. It removes notification 100, the id that both
 * SMS receivers post under, and opens MessagesActivity with the SMS parcel and the checkFrag flag.
 */
package com.sms.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sms.osmessenger.MessagesActivity;
import com.sms.ultils.SMS;

public class BroadCastOpen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SMS sms = intent.getParcelableExtra("sms");

        cancelNotification(context, 100);

        Intent messages = new Intent(context, MessagesActivity.class);
        messages.putExtra("sms", sms);
        messages.putExtra("checkFrag", true);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP drops any
        // activities above an existing MessagesActivity.
        messages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(messages);
    }

    public void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
}
