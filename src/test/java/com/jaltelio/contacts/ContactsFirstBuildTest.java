package com.jaltelio.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.jaltelio.MainActivity;
import com.jaltelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A new process (surefire gives each test class its own JVM) with no WhatsApp rows: ContactsManager
 * builds its map from every phone number, and the ids stored by an earlier run are chosen again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFirstBuildTest {

    @Test
    public void phoneNumbersGetTheCountryDialCodeAndStoredIdsAreChosenAgain() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("il");
        ContactsTest.addContacts(new String[] {"1", "Eve", Phone.CONTENT_ITEM_TYPE, "com.google", "020-1234"},
                new String[] {"2", "Finn", Phone.CONTENT_ITEM_TYPE, "com.google", "+44 (20) 7946 0958"},
                new String[] {"3", "Gil", Phone.CONTENT_ITEM_TYPE, "com.google", "501234"},
                new String[] {"4", "Hana", Email.CONTENT_ITEM_TYPE, "com.google", "hana@mail.example"},
                new String[] {"5", "Ido", Phone.CONTENT_ITEM_TYPE, "com.google", "00 44 20 7946 0958"},
                new String[] {"6", "Jon", Phone.CONTENT_ITEM_TYPE, "com.google", "597-2123"});
        PreferencesCantacts.saveListIds(context, Arrays.asList("2"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Collections.singletonList("Finn"), ContactsTest.shownNames(main.findViewById(R.id.listViewMyContacts)));
        Map<String, ContactInfo> contacts = ContactsManager.namePhoneMap;
        assertEquals(5, contacts.size());
        assertEquals("972201234", contacts.get("1").getPhoneNumber());
        assertEquals("442079460958", contacts.get("2").getPhoneNumber());
        assertEquals("972501234", contacts.get("3").getPhoneNumber());
        assertEquals("442079460958", contacts.get("5").getPhoneNumber());
        assertEquals("9725972123", contacts.get("6").getPhoneNumber());
    }
}
