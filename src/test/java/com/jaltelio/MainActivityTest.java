package com.jaltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.style.ForegroundColorSpan;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltelio.services.Accessibility.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The user's step in the system settings: switches the app's accessibility service on. */
    public static void switchAccessibilityOn() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service:com.jaltelio/" + MyAccessibilityService.class.getName());
    }

    private static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            actions.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return actions;
    }

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startedActions();
        return activity;
    }

    @Test
    public void startShowsScreenAndAsksForContactsAccessibilityAndBattery() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("SEND TO:", ((TextView) activity.findViewById(R.id.tv_title_group)).getText().toString());
        assertFalse(((Switch) activity.findViewById(R.id.switchSendTo)).isChecked());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        assertEquals(new HashSet<>(Arrays.asList(StartActivity.class.getName(),
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, PackageManager.ACTION_REQUEST_PERMISSIONS)),
                new HashSet<>(startedActions()));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Settings.ACTION_ACCESSIBILITY_SETTINGS), startedActions());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startWithServiceOnAndBatteryExemptAsksNeither() {
        switchAccessibilityOn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(startedActions().contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
    }

    @Test
    public void introOpensOnFirstStartOnlyAndAboutOpensItAgain() {
        assertTrue(startedActions().isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedActions().contains(StartActivity.class.getName()));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(startedActions().contains(StartActivity.class.getName()));

        shadowOf(again).clickMenuItem(R.id.menuAbout);
        assertEquals(Collections.singletonList(StartActivity.class.getName()), startedActions());
    }

    @Test
    public void nameButtonAppendsGreenName() {
        MainActivity activity = startMain();
        EditText message = activity.findViewById(R.id.editMyMessage);
        message.setText("Hi");

        activity.findViewById(R.id.btnAddName).performClick();

        assertEquals("Hi NAME ", message.getText().toString());
        ForegroundColorSpan[] spans = message.getText().getSpans(0, message.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF4CAF50, spans[0].getForegroundColor());
        assertEquals("NAME ", message.getText().subSequence(
                message.getText().getSpanStart(spans[0]), message.getText().getSpanEnd(spans[0])).toString());
    }

    @Test
    public void sendRefusesWithServiceOffEmptyMessageOrNoRecipients() {
        MainActivity activity = startMain();
        EditText message = activity.findViewById(R.id.editMyMessage);
        ImageButton send = activity.findViewById(R.id.btnSendWhatsApp);
        ShadowAlertDialog.reset();

        message.setText("Hello");
        send.performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        switchAccessibilityOn();
        message.setText("   ");
        send.performClick();
        assertEquals("The Message is empty", ShadowToast.getTextOfLatestToast());

        message.setText("Hello");
        send.performClick();
        assertEquals("No contacts", ShadowToast.getTextOfLatestToast());

        // Before the contacts permission is given, no contacts were loaded.
        ((Switch) activity.findViewById(R.id.switchSendTo)).setChecked(true);
        activity.findViewById(R.id.imageButtonDelete).performClick();
        ShadowToast.reset();
        send.performClick();
        assertEquals("No contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpMenuOpensHelpScreen() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menuHelp);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TextView text = help.findViewById(R.id.tvHelp);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("NAME"));
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menuShareAs);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.jaltelio",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStorePageOrSaysThereIsNoStore() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menuRateUs);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menuRateUs);
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOpensMailChooserOrSaysThereIsNoMailApp() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menuSendFeedbeck);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menuSendFeedbeck);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessibilityChecksAnswerOnAndOff() {
        Context context = RuntimeEnvironment.getApplication();
        startMain();
        assertFalse(MainActivity.isAccessibilitySettingsOn(context));
        assertFalse(MainActivity.isAccessibilityServiceEnabled(context, MyAccessibilityService.class));

        switchAccessibilityOn();
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = context.getPackageName();
        serviceInfo.name = MyAccessibilityService.class.getName();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = serviceInfo;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));

        assertTrue(MainActivity.isAccessibilitySettingsOn(context));
        assertTrue(MainActivity.isAccessibilityServiceEnabled(context, MyAccessibilityService.class));
    }
}
