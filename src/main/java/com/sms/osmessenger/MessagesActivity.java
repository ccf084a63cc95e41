/*
 * Takes the number from the "sms" extra, or from the intent data when the screen is opened by a
 * link, then lists every stored body for that address, oldest first. Sending passes the text to
 * SmsManager, writes a copy into the provider's sent box and reloads, so the reply appears at the
 * bottom. onResume and onPause keep the SaveShare app-running flag in step with this screen.
 */
package com.sms.osmessenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

/**
 * One conversation, oldest message first, with a field to send a reply to its number.
 */
public class MessagesActivity extends AppCompatActivity implements View.OnClickListener {

    private String number;
    private EditText edtMessage;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        SMS sms = getIntent().getParcelableExtra("sms");
        // From a sms: or smsto: link the number is the data's scheme-specific part.
        number = sms != null ? sms.getNumber() : getIntent().getData().getSchemeSpecificPart();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvMessages)).setAdapter(adapter);
        edtMessage = findViewById(R.id.edtMessage);
        findViewById(R.id.btnSend).setOnClickListener(this);
        loadMessages();
    }

    private void loadMessages() {
        // Cleared first so that each reload replaces the list instead of appending a second copy.
        adapter.clear();
        Cursor cursor = getContentResolver().query(Var.SMS_URI, new String[]{"body"},
                "address = ?", new String[]{number}, "date ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SaveShare.addAppRunning(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaveShare.addAppRunning(this, false);
    }

    @Override
    public void onClick(View v) {
        String text = edtMessage.getText().toString();
        // A blank or whitespace-only field sends and stores nothing. Other text is sent untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
        ContentValues values = new ContentValues();
        values.put("address", number);
        values.put("body", text);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        // Type 2 is the provider's sent type, and read is 1 so the reply is not stored as unread.
        // The date is the local clock at send time.
        values.put("type", 2);
        // loadMessages below sees only what is in the provider, so the reply is inserted before
        // the reload.
        getContentResolver().insert(Uri.withAppendedPath(Var.SMS_URI, "sent"), values);
        edtMessage.setText("");
        loadMessages();
    }
}
