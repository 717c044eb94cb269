package com.jaltelio.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.jaltelio.MainActivity;
import com.jaltelio.MainActivityTest;
import com.jaltelio.R;
import com.jaltelio.services.Accessibility.MyAccessibilityService;
import com.whatsapp.WhatsAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Runs in a JVM of its own (surefire reuseForks false), so ContactsManager builds its map here
 * from the WhatsApp rows below.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static final String WHATSAPP_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MyAccessibilityService> service;

    /** Registers the contacts provider as the device has it, and grants its permission as the user does. */
    public static void addContacts(String[]... rows) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("contact_id", row[0]);
            values.put("display_name", row[1]);
            values.put("mimetype", row[2]);
            values.put("account_type", row[3]);
            values.put("data1", row[4]);
            values.put("data3", row[4]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    public static List<String> shownNames(ListView list) {
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvContact);
            names.add(String.valueOf(text == null ? ((TextView) list.getChildAt(i)).getText() : text.getText()));
        }
        return names;
    }

    @Before
    public void setUp() {
        addContacts(new String[] {"1", "Dana", WHATSAPP_PROFILE, "com.whatsapp", "Message +972 50-111-1111"},
                new String[] {"2", "anton", WHATSAPP_PROFILE, "com.whatsapp", "972502222222"},
                new String[] {"3", "Bob", WHATSAPP_PROFILE, "com.whatsapp", "972503333333"},
                new String[] {"4", "Carl", WHATSAPP_PROFILE, "com.whatsapp", "972504444444"},
                new String[] {"5", "Eve", WHATSAPP_PROFILE, "other.account", "972505555555"},
                new String[] {"6", "Zed", Phone.CONTENT_ITEM_TYPE, "com.google", "0201234"});
        ContactsManager.getContactsMap(context);
        ContactsManager.deleteAllMyList();
    }

    /** Switched on by the user, bound by the system; unbound after each test. */
    private MyAccessibilityService startService() {
        MainActivityTest.switchAccessibilityOn();
        service = Robolectric.buildService(MyAccessibilityService.class).create();
        return service.get();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        ContactsManager.namePhoneMap.remove("7");
    }

    private static void choose(String... ids) {
        for (String id : ids) {
            ContactsManager.namePhoneMap.get(id).setStatusOn();
        }
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loadingTakesWhatsAppRowsWithTheirNumbersDigits() {
        Map<String, ContactInfo> contacts = ContactsManager.getContactsMap(context);

        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), contacts.keySet());
        assertEquals("Dana", contacts.get("1").getName());
        assertEquals("972501111111", contacts.get("1").getPhoneNumber());
    }

    /** Types into the search box and waits for the filter, which runs on a thread of its own. */
    private static void search(TextView box, String text, int rows) throws InterruptedException {
        box.setText(text);
        ListView list = ((ContactChoose) box.getContext()).findViewById(R.id.listContacts);
        for (int i = 0; i < 500 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chooserListsSortedFlipsOnTapFiltersAndStoresOnClose() throws Exception {
        ContactsManager.namePhoneMap.put("7", new ContactInfo("Bob", "972507777777", false));
        MainActivity main = startMain();
        main.findViewById(R.id.btnListContacts).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ContactChoose> controller = Robolectric.buildActivity(ContactChoose.class, intent).setup();
        ContactChoose chooser = controller.get();
        ListView list = chooser.findViewById(R.id.listContacts);

        assertEquals(Arrays.asList("anton", "Bob", "Bob", "Carl", "Dana"), shownNames(list));
        ImageButton bobIcon = list.getChildAt(1).findViewById(R.id.btnChooseContact);
        assertEquals(R.drawable.ic_radio_button_unchecked_24dp, shadowOf(bobIcon.getBackground()).getCreatedFromResId());
        list.getChildAt(1).performClick();
        assertEquals(R.drawable.ic_radio_button_checked_24dp, shadowOf(bobIcon.getBackground()).getCreatedFromResId());
        list.getChildAt(2).performClick();
        list.getChildAt(4).performClick();
        list.getChildAt(4).performClick();

        TextView search = chooser.findViewById(R.id.search_box);
        search(search, "AN", 2);
        assertEquals(Arrays.asList("anton", "Dana"), shownNames(list));
        search(search, "", 5);
        assertEquals(Arrays.asList("anton", "Bob", "Bob", "Carl", "Dana"), shownNames(list));

        shadowOf(chooser).clickMenuItem(R.id.menuDone);
        assertTrue(chooser.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(new HashSet<>(Arrays.asList("3", "7")), new HashSet<>(PreferencesCantacts.getListIds(context)));
    }

    @Test
    public void mainListShowsChosenSortedAndDeleteForgetsThem() {
        choose("1", "3");
        PreferencesCantacts.saveListIds(context, Arrays.asList("1", "3"));
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listViewMyContacts);
        assertEquals(Arrays.asList("Bob", "Dana"), shownNames(list));

        main.findViewById(R.id.imageButtonDelete).performClick();

        assertEquals(0, list.getAdapter().getCount());
        assertFalse(ContactsManager.namePhoneMap.get("1").getStatus());
        assertFalse(context.getSharedPreferences("contactsIds", 0).contains("contactsIds"));
        assertTrue(PreferencesCantacts.getListIds(context).isEmpty());
    }

    @Test
    public void sendToListGivesEachChosenContactItsOwnName() throws Exception {
        WhatsAppStandIn whatsApp = new WhatsAppStandIn(startService());
        choose("1", "3");
        MainActivity main = startMain();
        ((TextView) main.findViewById(R.id.editMyMessage)).setText("Hi NAME, see you");

        main.findViewById(R.id.btnSendWhatsApp).performClick();

        assertTrue(whatsApp.openNextChat(5000));
        assertTrue(whatsApp.openNextChat(5000));
        assertEquals(2, whatsApp.sent.size());
        assertArrayEquals(new String[] {"972503333333", "Hi Bob, see you"}, whatsApp.sent.get(0));
        assertArrayEquals(new String[] {"972501111111", "Hi Dana, see you"}, whatsApp.sent.get(1));
    }

    @Test
    public void sendModeSwitchChoosesRecipientsAndIsKept() throws Exception {
        WhatsAppStandIn whatsApp = new WhatsAppStandIn(startService());
        choose("3");
        MainActivity main = startMain();
        Switch mode = main.findViewById(R.id.switchSendTo);
        TextView title = main.findViewById(R.id.tv_title_group);
        assertEquals("SEND TO:", title.getText().toString());

        mode.setChecked(true);
        assertEquals("SEND TO ALL CONTACTS EXCEPT:", title.getText().toString());
        ((TextView) main.findViewById(R.id.editMyMessage)).setText("NAME");
        main.findViewById(R.id.btnSendWhatsApp).performClick();
        HashSet<String> texts = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            assertTrue(whatsApp.openNextChat(5000));
            texts.add(whatsApp.sent.get(i)[1]);
        }
        assertEquals(new HashSet<>(Arrays.asList("anton", "Carl", "Dana")), texts);

        MainActivity again = startMain();
        assertTrue(((Switch) again.findViewById(R.id.switchSendTo)).isChecked());
        mode = again.findViewById(R.id.switchSendTo);
        mode.setChecked(false);
        assertEquals("SEND TO:", ((TextView) again.findViewById(R.id.tv_title_group)).getText().toString());
        assertFalse(PreferencesCantacts.getUsageExceptList(context));
    }
}
