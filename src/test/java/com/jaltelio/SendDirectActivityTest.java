package com.jaltelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltelio.services.Accessibility.MyAccessibilityService;
import com.whatsapp.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendDirectActivityTest {

    private static SendDirectActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuDirectdend);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SendDirectActivity.class, intent).setup().get();
    }

    private static void fill(SendDirectActivity activity, String number, String message) {
        ((EditText) activity.findViewById(R.id.txtNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.txtMassage)).setText(message);
        activity.findViewById(R.id.btnSendWhatsAppDirect).performClick();
    }

    @Test
    public void sendsMessageToTheNumbersDigits() throws Exception {
        MainActivityTest.switchAccessibilityOn();
        ServiceController<MyAccessibilityService> controller = Robolectric.buildService(MyAccessibilityService.class).create();
        MyAccessibilityService service = controller.get();
        WhatsAppStandIn whatsApp = new WhatsAppStandIn(service);
        SendDirectActivity activity = openFromMenu();

        fill(activity, "+1 (555) 010-2000", "Hello there & welcome");

        assertTrue(whatsApp.openNextChat(5000));
        assertEquals(1, whatsApp.sent.size());
        assertArrayEquals(new String[] {"15550102000", "Hello there & welcome"}, whatsApp.sent.get(0));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(MyAccessibilityService.GLOBAL_ACTION_BACK));

        shadowOf(activity).clickMenuItem(R.id.menuDone);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void emptyFieldsAndServiceOffAreRefused() {
        SendDirectActivity activity = openFromMenu();
        ShadowAlertDialog.reset();

        fill(activity, "", "Hello");
        assertEquals("Enter number", ShadowToast.getTextOfLatestToast());
        fill(activity, "555", " ");
        assertEquals("Enter message", ShadowToast.getTextOfLatestToast());

        fill(activity, "555", "Hello");
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
