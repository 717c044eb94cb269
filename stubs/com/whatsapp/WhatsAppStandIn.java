/*
 * Stand-in for WhatsApp, the messenger app, which is absent here (test code in stubs/, not part of
 * the app). It does WhatsApp's part for the chats that the app's accessibility service opens: it
 * shows the chat window with the text filled in and keeps what was sent by a click on its send
 * button.
 */
package com.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppStandIn {

    /** Phone and text of each message whose send button was clicked, in order. */
    public final List<String[]> sent = new ArrayList<>();
    private final AccessibilityService service;

    public WhatsAppStandIn(AccessibilityService service) {
        this.service = service;
    }

    /**
     * Opens the next chat that was started for this package, as the launcher would start the app,
     * waiting up to timeoutMillis for it. Other started activities are passed over.
     */
    public boolean openNextChat(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
            } else if ("com.whatsapp".equals(intent.getPackage())) {
                openChat(intent.getData());
                return true;
            }
        }
        return false;
    }

    /** Makes the chat window the service's active window and tells the service it changed. */
    private void openChat(Uri uri) {
        final String phone = uri.getQueryParameter("phone");
        final AccessibilityNodeInfo messageBox = AccessibilityNodeInfo.obtain();
        messageBox.setViewIdResourceName("com.whatsapp:id/entry");
        messageBox.setText(uri.getQueryParameter("text"));
        AccessibilityNodeInfo sendButton = AccessibilityNodeInfo.obtain();
        sendButton.setViewIdResourceName("com.whatsapp:id/send");
        sendButton.setClickable(true);
        // Any action returns true, and a click only records the phone and text here, whereas the
        // real WhatsApp send button sends the message.
        shadowOf(sendButton).setOnPerformActionListener((action, arguments) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                sent.add(new String[] {phone, String.valueOf(messageBox.getText())});
            }
            return true;
        });
        // The window holds just the entry box and send button, unlike the real chat screen.
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        shadowOf(window).addChild(messageBox);
        shadowOf(window).addChild(sendButton);
        shadowOf(service).setRootInActiveWindow(window);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
    }
}
