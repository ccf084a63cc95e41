/*
 * Shows one row per conversation, with the name on the first line and the latest body on the
 * second, and lets DataProvider fill the adapter. Tapping a row opens MessagesActivity with that
 * row's SMS as the "sms" extra, and the settings button opens SettingActivity. The adapter is
 * handed to DataProvider in onCreate and refreshed in onResume, so the list is reread each time
 * the screen comes to the front. onResume and onPause also set and clear the app-running flag in
 * SaveShare.
 */
package com.sms.osmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sms.ultils.DataProvider;
import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;

/**
 * Launcher screen: the conversation list from DataProvider and the way to the settings.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ArrayAdapter<SMS> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The base ArrayAdapter first writes the item's toString into text1, and getView then
        // overwrites both text views with the name and body.
        adapter = new ArrayAdapter<SMS>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getBody());
                return row;
            }
        };
        ListView lvConversation = findViewById(R.id.lvConversation);
        lvConversation.setAdapter(adapter);
        lvConversation.setOnItemClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        // The application context is passed because DataProvider keeps it in a static singleton
        // that outlives this activity.
        DataProvider.getInstance().init(getApplicationContext(), adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SaveShare.addAppRunning(this, true);
        // This runs after init in onCreate, so the adapter is set. The list is reread on every
        // resume, including the first.
        DataProvider.getInstance().UpdateMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaveShare.addAppRunning(this, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MessagesActivity.class);
        // SMS is Parcelable, so the whole row travels in the intent, though MessagesActivity reads
        // only its number.
        intent.putExtra("sms", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }
}
