/*
 * Settings screen for the messaging app. It shows popup and sound switches for incoming SMS and
 * saves their state through SaveShare, and it offers rows to become the default SMS app, pick a
 * theme, rate or share the app, and go back to MainActivity. onCreate loads the theme image and
 * color lists and wires the views before it restores the switch state. onResume and the
 * onUpdateColor callback both repaint the screen from the stored theme index. Row clicks and
 * switch toggles write the same SaveShare flags, so the two paths stay in step.
 */
package com.sms.osmessenger;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.sms.fragment.FragDialogTheme;
import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

import java.util.ArrayList;

/**
 * One instance listens for the switch changes, the view clicks and the
 * FragDialogTheme.OnUpdateColor callback.
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, FragDialogTheme.OnUpdateColor {

    private ImageView btnBack, imgTheme;
    private RelativeLayout relTheme;
    private LinearLayout llBack, llRateApp;
    private TextView tvTitle, tvBack, tvSmsSetting, tvDefault,
            tvPopupSms, tvSound, tvOtherSetting, tvShareApp, tvRateApp;
    private RelativeLayout frTop, relDefault, relPopupSms, relSound;
    private SwitchButton cbPopup, cbSound;
    private Typeface fontB, font;
    /**
     * These are parallel lists indexed by the stored theme index: arrTheme holds image resource
     * ids and arrColor holds color strings for Color.parseColor.
     */
    private ArrayList<Integer> arrTheme;
    private ArrayList<String> arrColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Both lists must be loaded here, because onResume calls SetColor, which indexes into
        // them, after onCreate.
        arrColor = Var.initColor();
        arrTheme = Var.initTheme();
        // findViews attaches onCheckedChanged before the restore below, so setChecked(true) writes
        // true back through SaveShare. Only a stored true calls setChecked; a stored false leaves
        // the switch as the layout set it.
        findViews();
        if (SaveShare.getSettingPopup(this)) {
            cbPopup.setChecked(true);
        }
        if (SaveShare.getSettingSound(this)) {
            cbSound.setChecked(true);
        }
    }


    /**
     * find view
     */
    private void findViews() {
        frTop = findViewById(R.id.frTop);
        llBack = findViewById(R.id.llBack);
        relTheme = findViewById(R.id.relTheme);
        imgTheme = findViewById(R.id.imgTheme);
        btnBack = findViewById(R.id.btnBack);
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSmsSetting = findViewById(R.id.tvSmsSetting);
        relDefault = findViewById(R.id.relDefault);
        tvDefault = findViewById(R.id.tvDefault);
        relPopupSms = findViewById(R.id.relPopupSms);
        tvPopupSms = findViewById(R.id.tvPopupSms);
        cbPopup = findViewById(R.id.cbPopup);
        relSound = findViewById(R.id.relSound);
        tvSound = findViewById(R.id.tvSound);
        cbSound = findViewById(R.id.cbSound);
        tvOtherSetting = findViewById(R.id.tvOtherSetting);
        llRateApp = findViewById(R.id.llRateApp);
        tvRateApp = findViewById(R.id.tvRateApp);
        tvShareApp = findViewById(R.id.tvShareApp);

        // set click
        cbPopup.setOnCheckedChangeListener(this);
        cbSound.setOnCheckedChangeListener(this);

        relDefault.setOnClickListener(this);
        relPopupSms.setOnClickListener(this);
        relSound.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tvRateApp.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);
        imgTheme.setOnClickListener(this);
        relTheme.setOnClickListener(this);

        // set font
        fontB = Var.getFont(this, "ROBOTO-BOLD.TTF");
        font = Var.getFont(this, "ROBOTO.TTF");
        tvTitle.setTypeface(fontB);
        tvBack.setTypeface(font);
        tvDefault.setTypeface(font);
        tvShareApp.setTypeface(font);
        tvRateApp.setTypeface(font);
        tvPopupSms.setTypeface(font);
        tvSound.setTypeface(font);
        tvOtherSetting.setTypeface(fontB);
        tvSmsSetting.setTypeface(fontB);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing identity with the fields set in findViews. imgTheme
        // and relTheme both open the same theme dialog.
        if (v == relDefault) {

            final String myPackageName = getPackageName();
            try {
                // The system prompt to make this app the default SMS handler opens only when
                // another package holds that role; if this app already holds it, nothing happens.
                // A null default makes equals throw, and the Exception catch then shows the
                // noty_defaut toast.
                if (!Telephony.Sms.getDefaultSmsPackage(this).equals(myPackageName)) {
                    Intent intent =
                            new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.noty_defaut),
                        Toast.LENGTH_SHORT).show();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.noty_defaut),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v == relPopupSms) {
            // The toggle reads the stored flag, not the switch. setChecked then fires
            // onCheckedChanged when the state changes, which writes the same value again.
            if (SaveShare.getSettingPopup(this)) {
                SaveShare.addSettingPopup(this, false);
                cbPopup.setChecked(false);
            } else {
                SaveShare.addSettingPopup(this, true);
                cbPopup.setChecked(true);
            }
        } else if (v == relSound) {
            if (SaveShare.getSettingSound(this)) {
                SaveShare.addSettingSound(this, false);
                cbSound.setChecked(false);
            } else {
                SaveShare.addSettingSound(this, true);
                cbSound.setChecked(true);
            }
        } else if (v == llBack) {
            // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above
            // it. The slide animation is set right after finish so it applies to this exit.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            this.overridePendingTransition(R.anim.move_left_in_activity,
                    R.anim.move_right_out_activity);
        }
        else if (v == tvRateApp) {
            rateApp(getPackageName());
        } else if (v == tvShareApp) {
            shareAppLinkViaFacebook();
        } else if (v == relTheme) {
            // The tag only labels the dialog fragment inside the fragment manager.
            FragmentManager fm = getSupportFragmentManager();
            FragDialogTheme alertDialog = FragDialogTheme.newInstance();
            alertDialog.show(fm, "Sample Fragment");
        } else if (v == imgTheme) {
            FragmentManager fm = getSupportFragmentManager();
            FragDialogTheme alertDialog = FragDialogTheme.newInstance();
            alertDialog.show(fm, "Sample Fragment");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch saves its state directly. This also runs when onClick or onCreate call
        // setChecked.
        if (compoundButton == cbPopup) {
            SaveShare.addSettingPopup(this, isChecked);
        } else if (compoundButton == cbSound) {
            SaveShare.addSettingSound(this, isChecked);
        }
    }

    // click rate app
    public void rateApp(String packageName) {
        // The market: scheme is tried first. If no app handles it, startActivity throws
        // ActivityNotFoundException and the web store page for the same package opens instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    // facebook share
    private void shareAppLinkViaFacebook() {
        String urlToShare = "https://play.google.com/store/apps/details?id=" + getPackageName();
        try {
            Intent intent = new Intent();
            // This targets a fixed share activity by class name. If that app is missing,
            // startActivity throws and the catch below opens the web sharer with the same store
            // link.
            intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
            startActivity(intent);
        } catch (Exception e) {
            // Native Facebook app not available, fall back to the web sharer
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainting on every resume picks up a theme that was chosen while this screen was
        // hidden.
        SetColor();
    }

    private void SetColor() {
        // Each line reads the theme index again, and that index must be valid for both lists or
        // get throws IndexOutOfBoundsException. For example, index 2 sets the image to
        // arrTheme.get(2) and every tint to arrColor.get(2).
        imgTheme.setImageResource(arrTheme.get(SaveShare.getAppTheme(this)));
        tvBack.setTextColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
        tvTitle.setTextColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
        // MULTIPLY tints the back icon with the theme color, and its transparent pixels stay
        // transparent.
        btnBack.setColorFilter(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))), PorterDuff.Mode.MULTIPLY);
        cbSound.setTintColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
        cbPopup.setTintColor(Color.parseColor(arrColor.get(SaveShare.getAppTheme(this))));
    }

    @Override
    public void onUpdateColor() {
        // This runs the same repaint as onResume, so a theme reported through this callback shows
        // without leaving the screen.
        SetColor();
    }
}
