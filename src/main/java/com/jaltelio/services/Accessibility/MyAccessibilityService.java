package com.jaltelio.services.Accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jaltelio.contacts.ContactsManager;

import java.util.List;

/**
 * Takes the send commands of the screens by local broadcast ("inner_cmd"), opens each chat in
 * WhatsApp with the text filled in, and clicks its send button when the chat's window shows.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String SEND_BUTTON_ID = "com.whatsapp:id/send";

    /** True from the opening of a chat until its send button was clicked. */
    private volatile boolean mMessageWaiting;

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("cmd_message");
            String type = intent.getStringExtra("cmd_type");
            if ("start_sending".equals(type)) {
                sendToList(message, intent.getStringArrayListExtra("list_send"));
            } else if ("direct_whatsapp".equals(type)) {
                // Comes on the UI thread: opens the chat and returns, the click follows.
                openChat(intent.getStringExtra("number_send"), message);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandReceiver, new IntentFilter("inner_cmd"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandReceiver);
        super.onDestroy();
    }

    /**
     * Runs on MainActivity's worker thread: each contact gets the message with NAME replaced by
     * its name, and the next chat opens only after the last message was sent.
     */
    private void sendToList(String message, List<String> names) {
        for (String name : names) {
            String number = ContactsManager.namePhoneMap.get(ContactsManager.getKeyByName(name)).getPhoneNumber();
            synchronized (this) {
                openChat(number, message.replace("NAME", name));
                while (mMessageWaiting) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private synchronized void openChat(String number, String text) {
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(text));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(WHATSAPP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMessageWaiting = true;
        startActivity(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!mMessageWaiting || !WHATSAPP_PACKAGE.equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo sendButton = findSendButton(getRootInActiveWindow());
        if (sendButton == null) {
            return;
        }
        sendButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        performGlobalAction(GLOBAL_ACTION_BACK);
        synchronized (this) {
            mMessageWaiting = false;
            notifyAll();
        }
    }

    private AccessibilityNodeInfo findSendButton(AccessibilityNodeInfo node) {
        if (node == null || SEND_BUTTON_ID.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findSendButton(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
