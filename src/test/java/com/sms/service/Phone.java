package com.sms.service;

import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import stubs.SmsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for StartApp and the tests: the SMS provider stand-in, SMS broadcasts with
 * real SMS-DELIVER PDUs, and the PopUpService start that the app asked for.
 */
public class Phone {

    public static void installSmsProvider() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** Each part goes in a PDU of its own, as a long SMS arrives. */
    public static void receive(String action, String number, String... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(new byte[]{0, 4, (byte) number.replace("+", "").length()});
            pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(number,
                    PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN));
            // protocol, 7-bit coding, timestamp 2026-12-16 10:00:00 UTC, then the packed text
            pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x61, 0x01, 0, 0, 0});
            pdu.write(GsmAlphabet.stringToGsm7BitPacked(parts[i]));
            pdus[i] = pdu.toByteArray();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts PopUpService as Android would for the app's last startService, or gives null. */
    public static PopUpService startPopup() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null
                : Robolectric.buildService(PopUpService.class, intent).create().startCommand(0, 1).get();
    }
}
