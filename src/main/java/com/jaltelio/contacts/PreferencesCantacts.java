/*
 * Stores the chooser's selected contact ids and two string flags in one private SharedPreferences
 * file. Ids are kept as one comma-terminated string, for example ids 3 and 7 as "3,7,", which
 * getListIds splits back into a list. Every write uses commit, so it completes before the method
 * returns.
 */
package com.jaltelio.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreferencesCantacts {
    private static final String CONTACTS_IDS = "contactsIds";
    private static final String LIST_USAGE ="listUsage";
    private static final String FIRST_TIME ="firstTime";
    /**
     * Shared scratch value that each save and each read overwrites.
     */
    private static String STRING_IDS = "";

    public static void saveListIds(Context context, List<String> stringList){

        // Removes the key before writing the new value. An empty list is written as "", which
        // getListIds returns as an empty list.
        cleanUp(context);
        STRING_IDS = "";

        for (String value : stringList){
            STRING_IDS += value + ",";
        }
        writeString(context, CONTACTS_IDS, STRING_IDS);
    }

    public static List<String> getListIds(Context context){

        STRING_IDS = readString(context, CONTACTS_IDS, "");
        // split drops the trailing empty piece, so "3,7," reads back as ["3","7"], but "" would
        // give [""], so no ids read back as an empty list. The returned list has a fixed size.
        if (STRING_IDS.isEmpty()) return Collections.emptyList();
        return Arrays.asList(STRING_IDS.split(","));
    }

    public static void cleanUp(Context context){
        getEditor(context).remove(CONTACTS_IDS).commit();
    }

    public static boolean getUsageExceptList(Context context){
        // Only the exact string "true" counts; a missing key reads as "" and gives false.
        return readString(context, LIST_USAGE, "").equals("true");
    }

    public static void saveUsageExceptList(Context context, String status){
        writeString(context, LIST_USAGE, status);
    }

    public static boolean isfirstTimeHere(Context context) {
        // Returns true until firstTimeWas has stored "true".
        if(readString(context, FIRST_TIME, "").equals("true")) return false;
        return true;
    }

    public static void firstTimeWas(Context context, String status){
        writeString(context, FIRST_TIME, status);
    }


    private static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    private static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        // The file name reuses the ids key constant, and all three keys live in this one file.
        return context.getSharedPreferences(CONTACTS_IDS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
