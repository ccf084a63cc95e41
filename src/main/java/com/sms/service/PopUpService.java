/*
 * Service that shows an incoming message in an overlay window above other apps. onCreate inflates
 * the layout, adds it to the WindowManager, and binds the views, fonts and theme colors. Each
 * onStartCommand then fills those views from the SMS parcel, so a new message replaces the shown
 * one in the same window. Close and Reply clear the incoming flag, mark the message read, cancel
 * notification 100 and stop the service, and Reply also opens MessagesActivity. onDestroy removes
 * the window.
 */
package com.sms.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sms.emojiview.EmojiconTextView;
import com.sms.osmessenger.MessagesActivity;
import com.sms.osmessenger.R;
import com.sms.osmessenger.SettingActivity;
import com.sms.ultils.SMS;
import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

import java.util.ArrayList;

public class PopUpService extends Service implements View.OnClickListener {

	private TextView tvNamePopUp, tvTimePopUp, tvClose, tvReply;
	private EmojiconTextView tvSmsPopUp;
	private WindowManager mWindowManager;
	private RelativeLayout relMain, relContain;
	/**
	 * smsPU holds the message most recently delivered by onStartCommand; onClick marks that
	 * message read and passes it on.
	 */
	private SMS smsPU;
	private WindowManager.LayoutParams params;
	View mView;
	private boolean checkFrag;
	private ImageView btnSetting;
	/**
	 * width is the screen width in pixels, read once in onCreate and used to size the message
	 * card.
	 */
	private int width, height;
	private Typeface font, fontB;
	private ArrayList<String>arrColor;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default super.onStartCommand returns START_STICKY, so the system may restart the
		// service after its process dies and deliver a null intent. With no message to show, the
		// service stops.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		smsPU = intent.getParcelableExtra("sms");
		checkFrag = intent.getBooleanExtra("checkFrag", false);
		// This always runs after onCreate, so the views are already bound. The thread id is looked
		// up again here and replaces any value the receiver set.
		smsPU.setThreadId(Var.getThreadIdSMSWithNumber(this, smsPU.getNumber()));
		tvNamePopUp.setText(smsPU.getName());
		tvSmsPopUp.setText(smsPU.getBody());
		tvTimePopUp.setText(smsPU.getDate());
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		mView = View.inflate(this, R.layout.pop_up_send_sms, null);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		width = displayMetrics.widthPixels;
		// This is a full-screen TYPE_PHONE overlay. FLAG_NOT_FOCUSABLE leaves key input to the
		// window beneath, while touches on the overlay still reach its views.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(mView, params);
		// findViews reads arrColor and both fonts, so they must be set before it is called.
		arrColor=Var.initColor();
		fontB = Var.getFont(this, "ROBOTO-BOLD.TTF");
		font = Var.getFont(this, "ROBOTO.TTF");
		findViews(mView);

	}

	public void findViews(View v) {
		relMain = v.findViewById(R.id.relMain);
		relContain = v.findViewById(R.id.relContain);
		tvNamePopUp = v.findViewById(R.id.tvName);
		tvTimePopUp = v.findViewById(R.id.tvTimePopUp);
		tvSmsPopUp = v.findViewById(R.id.tvSmsPopUp);
		tvClose = v.findViewById(R.id.tvClose);
		tvReply = v.findViewById(R.id.tvReply);
		btnSetting = v.findViewById(R.id.btnSetting);
		// Runs once after the first layout and then unregisters itself. It narrows relContain to
		// 85% of the screen width and centers it; for example, a 1080 px wide screen gives
		// (int)(1080*0.85) = 918 px.
		relMain.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						relMain.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						height = relMain.getHeight();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) (width * 0.85),
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						relContain.setLayoutParams(params);
					}
				});
		//set font
		tvNamePopUp.setTypeface(fontB);
		tvClose.setTypeface(fontB);
		tvReply.setTypeface(fontB);
		tvSmsPopUp.setTypeface(font);
		//click listener
		tvClose.setOnClickListener(this);
		tvReply.setOnClickListener(this);
		relMain.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		tvClose.setTextColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
		tvReply.setTextColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
		btnSetting.setColorFilter(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void onClick(View v) {
		// A tap on relMain or on settings only stops the service: the message stays unread and
		// notification 100 stays posted.
		if (v == tvClose)
		{
			SaveShare.addSmsInComing(this, false);
			try {
				// A failure in markSmsRead is logged and does not stop the close.
				Var.markSmsRead(this, smsPU);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cancelNotification(this, 100);
			stopSelf();
		} else if (v == tvReply) {

			SaveShare.addSmsInComing(this, false);
			try {
				Var.markSmsRead(this, smsPU);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cancelNotification(this, 100);
			// stopSelf only schedules onDestroy, which cannot run while this click handler runs on
			// the main thread, so startActivity below still has a live context.
			stopSelf();
			Intent sms = new Intent(this, MessagesActivity.class);
			sms.putExtra("sms", smsPU);
			sms.putExtra("checkFrag", true);
			sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(sms);
		}
		else if (v == relMain)
		{
			stopSelf();
		}
		else if (v == btnSetting)
		{
			stopSelf();
			Intent setting = new Intent(this, SettingActivity.class);
			setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(setting);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the overlay added in onCreate; without this, the window would stay on screen
		// after the service ends.
		mWindowManager.removeView(mView);
		super.onDestroy();
	}
	/**
	 * Id 100 matches the id that both receivers post their notification under.
	 */
	public void cancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);
	}
}
