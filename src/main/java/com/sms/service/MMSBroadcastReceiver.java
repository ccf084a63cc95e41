/*
 * onReceive throws UnsupportedOperationException for every broadcast it receives, so it does no
 * work.
 */
package com.sms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stub receiver for incoming MMS; not implemented.
 */
public class MMSBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
