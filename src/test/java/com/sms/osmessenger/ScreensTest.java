/*
 * Robolectric tests that drive the three screens through clicks and check what they store, show
 * and start. Each test gets a fresh SMS provider from Phone.installSmsProvider and adds rows
 * through store. nextActivity returns started intents one at a time, and null once none are left.
 * The settings tests cover the switches, default-SMS handling, the rate and share links, back
 * navigation and the theme dialog.
 */
package com.sms.osmessenger;

import android.app.Application;
import android.content.*;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.kyleduo.switchbutton.SwitchButton;
import com.sms.service.Phone;
import com.sms.ultils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import static com.sms.service.Phone.nextActivity;
import static com.sms.service.Phone.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String STORE_PAGE = "play.google.com/store/apps/details?id=com.sms.osmessenger";

    @Before
    public void setUp() {
        Phone.installSmsProvider();
    }

    /**
     * Inserts straight into the inbox path with an explicit date, so each test controls the
     * newest-first order. Read and type are left to the provider.
     */
    private void store(String number, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", number);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    private SettingActivity settings() {
        // setup runs create, start, postCreate, resume and visible, so the effects of onResume
        // have happened when the activity is returned.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private int titleColour(SettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor();
    }

    @Test
    public void mainListsNewestMessageOfEachConversationAndOpensThem() {
        store("+1111", "old", 1);
        store("+2222", "other", 2);
        store("+1111", "new", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lvConversation);
        // Three rows from two numbers. Date 3 makes "new" the newest +1111 message, so it stands
        // for that conversation and the list holds 2 rows.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // No contact exists for +1111, so getContactName falls back to the number in text1.
        assertEquals("+1111 new", text(row, android.R.id.text1) + " " + text(row, android.R.id.text2));
        // Position 1 is +2222 because its newest date, 2, is older than +1111's date of 3.
        shadowOf(list).performItemClick(1);
        assertEquals("+2222", ((SMS) nextActivity().getParcelableExtra("sms")).getNumber());
        main.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void conversationShowsItsMessagesAndSendsOnlyTypedReplies() {
        store("+1111", "hi", 1);
        store("+2222", "not this", 2);
        SMS sms = new SMS();
        sms.setNumber("+1111");
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class,
                new Intent(app, MessagesActivity.class).putExtra("sms", sms)).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        // With an empty field the click must send nothing.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        ((EditText) activity.findViewById(R.id.edtMessage)).setText("Reply");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("+1111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        ListView list = activity.findViewById(R.id.lvMessages);
        // The reply sorts second because it is stored with the current time, later than date 1.
        // The +2222 row is excluded by the address match.
        assertEquals(2, list.getCount());
        assertEquals("hi Reply", list.getItemAtPosition(0) + " " + list.getItemAtPosition(1));
    }

    @Test
    public void settingsOpenAsStoredInTheStoredTheme() {
        // Popup off and theme 2 are written before the screen is built, so its first draw must
        // reflect them. Sound was never written and must show its default of true.
        SaveShare.addSettingPopup(app, false);
        SaveShare.addAppTheme(app, 2);
        SettingActivity activity = settings();
        assertFalse(((SwitchButton) activity.findViewById(R.id.cbPopup)).isChecked());
        assertTrue(((SwitchButton) activity.findViewById(R.id.cbSound)).isChecked());
        // Index 2 picks the third entry of both parallel lists, for the title colour and for the
        // theme image.
        assertEquals(Color.parseColor(Var.initColor().get(2)), titleColour(activity));
        assertEquals((int) Var.initTheme().get(2),
                shadowOf(((ImageView) activity.findViewById(R.id.imgTheme)).getDrawable()).getCreatedFromResId());
    }

    /**
     * A tap on the row must turn both the stored value and the switch off from their default of
     * on, and the single assertFalse fails if either is still true. A tap on the switch itself
     * must then store true again.
     */
    private void checkSwitch(int row, int button, Function<Context, Boolean> stored) {
        SettingActivity activity = settings();
        SwitchButton switchButton = activity.findViewById(button);
        activity.findViewById(row).performClick();
        assertFalse(stored.apply(app) || switchButton.isChecked());
        switchButton.performClick();
        assertTrue(stored.apply(app));
    }

    @Test
    public void popupSwitchIsStoredBothWays() {
        checkSwitch(R.id.relPopupSms, R.id.cbPopup, SaveShare::getSettingPopup);
    }

    @Test
    public void soundSwitchIsStoredBothWays() {
        checkSwitch(R.id.relSound, R.id.cbSound, SaveShare::getSettingSound);
    }

    @Test
    public void defaultSmsRowToastsAsksOrDoesNothing() {
        // Three cases in turn. Before any default package is set, the row toasts. With another
        // package as default, it asks to become default and names this app. With this app as
        // default, it starts nothing and the toast count stays at 1.
        View row = settings().findViewById(R.id.relDefault);
        row.performClick();
        assertEquals(app.getString(R.string.noty_defaut), ShadowToast.getTextOfLatestToast());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other");
        row.performClick();
        Intent ask = nextActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        row.performClick();
        assertNull(nextActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backReturnsToMain() {
        SettingActivity activity = settings();
        activity.findViewById(R.id.llBack).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Back must both start MainActivity and finish the settings screen.
        assertTrue(activity.isFinishing());
    }

    /** Installs an app with that activity; a scheme makes the filter ACTION_VIEW of it. */
    private void install(String pkg, String activity, String scheme) throws Exception {
        // checkActivities makes startActivity throw when no activity resolves the intent, so the
        // settings code can tell which targets exist.
        shadowOf(app).checkActivities(true);
        IntentFilter filter = scheme == null ? new IntentFilter(Intent.ACTION_SEND, "text/plain")
                : new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity only matches filters that include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() throws Exception {
        // With only an http handler installed, the test expects rate to fall back to the web page.
        // After a market handler is installed, the next click must use the market link.
        install("browser", "browser.Main", "http");
        View rate = settings().findViewById(R.id.tvRateApp);
        rate.performClick();
        assertEquals("http://" + STORE_PAGE, nextActivity().getDataString());
        install("store", "store.Main", "market");
        rate.performClick();
        assertEquals("market://details?id=com.sms.osmessenger", nextActivity().getDataString());
    }

    @Test
    public void shareGoesThroughFacebookOrElseItsWebSharer() throws Exception {
        // With only an https browser, share must open the sharer page with the store page as its u
        // parameter. After the com.facebook.katana package is installed with a text/plain
        // ACTION_SEND filter, share must target that package and put the store page in EXTRA_TEXT.
        install("browser", "browser.Main", "https");
        View share = settings().findViewById(R.id.tvShareApp);
        share.performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://" + STORE_PAGE, nextActivity().getDataString());
        install("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler", null);
        share.performClick();
        Intent facebook = nextActivity();
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals("https://" + STORE_PAGE, facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void themePickIsStoredAndRecoloursTheScreen() {
        SettingActivity activity = settings();
        activity.findViewById(R.id.relTheme).performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ViewGroup images = (ViewGroup) dialog.getView();
        assertEquals(Var.initTheme().size(), images.getChildCount());
        // Images are added in list order, so child 3 is theme index 3.
        images.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SaveShare.getAppTheme(app));
        // The stored index must reach the title colour through onUpdateColor, and the dialog must
        // be dismissed.
        assertEquals(Color.parseColor(Var.initColor().get(3)), titleColour(activity));
        assertFalse(dialog.isAdded());
    }
}
