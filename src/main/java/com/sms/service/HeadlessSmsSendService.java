/*
 * Empty service that the system can create through its no-argument constructor; onBind throws
 * instead of returning a binder.
 */
package com.sms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stub service; binding is not supported.
 */
public class HeadlessSmsSendService extends Service {

    public HeadlessSmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
