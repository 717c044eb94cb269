/*
 * Builds the map from contact id to ContactInfo once per process and offers static lookups on it.
 * The first getContactsMap call loads the saved ids from preferences and then constructs the
 * single instance. The instance reads WhatsApp profile rows and falls back to all phone numbers,
 * normalized with the dial code, only when that finds nothing. Each entry's status starts as
 * whether its id was among the saved ids. Later calls return the same map and only replace the
 * stored context.
 */
package com.jaltelio.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.jaltelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsManager {
    /**
     * Keys are CONTACT_ID values on the WhatsApp path but phone data row _ID values on the
     * fallback path.
     */
    public static Map<String, ContactInfo> namePhoneMap;
    private static  Context mContext;
    private String TAG = "ContancLog";
    private static String CANTRY_PREFIX = "";
    private static List<String> mMylistNames = new ArrayList<>();
    private static ContactsManager mInstance;
    private static List<String> mSavedListIds = new ArrayList<>();


    private ContactsManager(){
        namePhoneMap = new HashMap<>();

        //if it whatsApp contact
        displayWhatsAppContacts();

        // The fallback runs only when no WhatsApp rows were found. The dial code must be set
        // first, because getPhoneNumbers prefixes numbers with it.
        if (namePhoneMap.size() == 0) {
            getCountryDialCode();
            getPhoneNumbers();
        }

    }

    public static Map<String, ContactInfo> getContactsMap(Context context) {
        // Stored on every call, so later lookups use the context of the latest caller.
        mContext = context;

        if(mInstance == null) {
            // Saved ids load before the constructor so that each ContactInfo can be built with its
            // status.
            setSavedList();
            mInstance = new ContactsManager();
        }
        return mInstance.namePhoneMap;
    }

    private static List<String> getMyListNames() {
        for (Map.Entry<String, ContactInfo> entry : ContactsManager.namePhoneMap.entrySet())
        {
            String id = entry.getKey();
            if (ContactsManager.namePhoneMap.get(id).getStatus()) {
                String contactName = ContactsManager.namePhoneMap.get(id).getName();
                mMylistNames.add(contactName);
            }
        }
        return mMylistNames;
    }

    private void getPhoneNumbers() {
        ContentResolver cr = mContext.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
        String contactId, name, number;
        boolean contactStatus;

        while (phones.moveToNext())
        {
            contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)); //Record Id
            name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); //Name
            number=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); //Number

            // Strips brackets, spaces and hyphens, then every plus sign: "+44 (20) 123-4" becomes
            // "44201234".
            number = number.replaceAll("[()\\s-]+", "").replaceAll(Pattern.quote("+"),"");

            // Drops the international prefix 00: "00441234" becomes "441234". Replaces a single
            // leading 0 with the dial code: with prefix "44", "0201234" becomes "44201234".
            if(number.startsWith("00")){
                number = number.substring(2);
            } else if(number.startsWith("0")){
                number = number.replaceFirst("0", CANTRY_PREFIX);
            }

            // Short numbers gain the prefix: with prefix "44", "1234567" becomes "441234567". With
            // an empty prefix, startsWith is always true, so nothing is added here, and a leading
            // single 0 is simply removed above.
            if(!number.startsWith(CANTRY_PREFIX) && number.length() < 10){
                number = CANTRY_PREFIX + number;
            }

            contactStatus = mSavedListIds.contains(contactId);

            ContactInfo person = new ContactInfo(name, number ,contactStatus);
            // put overwrites, so a later row with the same key replaces the earlier one.
            namePhoneMap.put(contactId, person);
        }

        phones.close();// close cursor
    }

    private void displayWhatsAppContacts() {
        String[] projection = { ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3 };
        // Selects only data rows whose MIME type and account type equal the two whereParameters
        // values.
        String whereName =  ContactsContract.Data.MIMETYPE+" =? and "+ContactsContract.RawContacts.ACCOUNT_TYPE+"=?";
        String[] whereParameters = { "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp" };

        String id, name;
        boolean contactStatus;
        String Number;
        Cursor phones = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, whereName, whereParameters,null);

        while (phones.moveToNext())
        {
            id = phones.getString(phones.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            Number = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA3));
            name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Keeps only digits and dots; for example, "+44 20-1234" becomes "44201234".
            Number = Number.replaceAll("[^\\d.]", "");

            contactStatus = mSavedListIds.contains(id);

            ContactInfo person = new ContactInfo(name, Number ,contactStatus);
            // A contact with several matching rows keeps the last one read, because the key is the
            // contact id.
            namePhoneMap.put(id, person);
        }
        phones.close();// close cursor
    }

    /**
     * Returns the id of a contact whose name equals searchName exactly, or "" if none matches;
     * with duplicate names, which id is returned depends on HashMap order.
     */
    public static String getKeyByName(String searchName){
        //geting id by name
        String id ="";
        for (Map.Entry<String, ContactInfo> entry : ContactsManager.namePhoneMap.entrySet())
        {
            id = entry.getKey();
            if(searchName.equals(ContactsManager.namePhoneMap.get(id).getName())){
                return id;
            }
        }

        return "";
    }

    private static void setSavedList(){
        if(mContext == null) return;
        mSavedListIds.addAll(PreferencesCantacts.getListIds(mContext));
    }

    /**
     * Unticks every contact in memory and removes the stored id list. Before the map is built
     * (no contacts permission yet) there is nothing to untick.
     */
    public static void deleteAllMyList(){
        if (namePhoneMap == null) return;
        for (Map.Entry<String, ContactInfo> entry : ContactsManager.namePhoneMap.entrySet())
        {
            String id = entry.getKey();
            if (ContactsManager.namePhoneMap.get(id).getStatus()) {
                ContactsManager.namePhoneMap.get(id).setStatusOff();
            }
        }
        // Uses the context from the latest getContactsMap call.
        PreferencesCantacts.cleanUp(mContext);
    }

    public static void getCountryDialCode(){

        TelephonyManager telephonyMngr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String contryId = telephonyMngr.getNetworkCountryIso();

        String[] arrContryCode=mContext.getResources().getStringArray(R.array.DialingCountryCode);

        // Each entry is split on commas: field 0 is taken as the dial code and field 1,
        // lower-cased, must match the network country ISO in full. The first match sets the
        // prefix; with no match the prefix stays "".
        for(int i=0; i<arrContryCode.length; i++){
            String[] arrDial = arrContryCode[i].split(",");
            if(arrDial[1].toLowerCase().matches(contryId)){
                CANTRY_PREFIX = arrDial[0];
                break;
            }
        }
    }
}
