package com.jaltelio;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.contacts.ContactChoose;
import com.jaltelio.contacts.ContactInfo;
import com.jaltelio.contacts.ContactsManager;
import com.jaltelio.contacts.PreferencesCantacts;
import com.jaltelio.services.Accessibility.MyAccessibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Main screen: edits the message, shows the chosen contacts, and hands the send list to the
 * accessibility service by local broadcast.
 */
public class MainActivity extends AppCompatActivity {

    public static final String PREFERENCES_FILE_NAME = "MyAppPreferences";
    private static final String TAG = "ACCESSIBILITY";

    TextView tvTitleGroup ;
    ImageButton imageButtonDelete;
    Button mBtnAddName;
    Switch mSwitchSendTo;
    private static Boolean mExceptListChoosed = false;
    /**
     * Set in onCreate. isAccessibilitySettingsOn reads it statically, so it must be assigned
     * before that check runs, including from other activities.
     */
    public static String PACKAGE_NAME;
    EditText mMyMassege = null;
    private static List<String> mMylistNames = new ArrayList<>();
    /**
     * Stays null until getContacts runs, which needs the contacts permission. sendWhatsAppMassage
     * checks for null and for an empty list.
     */
    private static List<String> mMyListNamesToSend;
    private ListView mListViewMyContacts;
    private ArrayAdapter<String> adapter;
    private Map<String, ContactInfo> mContactsMap;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PACKAGE_NAME = getPackageName();

        init();

        restartListContacts();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void init() {
        mMyMassege = findViewById(R.id.editMyMessage);

        ImageButton sendWathsApp = findViewById(R.id.btnSendWhatsApp);
        ImageButton listMyContacts = findViewById(R.id.btnListContacts);
        mListViewMyContacts = findViewById(R.id.listViewMyContacts);
        imageButtonDelete = findViewById(R.id.imageButtonDelete);
        mBtnAddName = findViewById(R.id.btnAddName);
        mSwitchSendTo = findViewById(R.id.switchSendTo);
        tvTitleGroup = findViewById(R.id.tv_title_group);


        // This runs before the contacts permission request, so the accessibility dialog and the
        // permission prompt can appear together on first launch.
        if(!isAccessibilitySettingsOn(getApplicationContext())){
            dialogAcceessPermission();
        }


        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS},
                0);

        sendWathsApp.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View view) {
             sendWhatsAppMassage();
            }

        });

        listMyContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCantactPermssionEnabled() ) {
                    Intent myIntent = new Intent(MainActivity.this, ContactChoose.class);
                    MainActivity.this.startActivity(myIntent);
                }
            }
        });


        imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactsManager.deleteAllMyList();
                restartListContacts();
            }
        });

        mBtnAddName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromHtml drops the leading space of " NAME ", so it is appended apart.
                mMyMassege.append(" ");
                mMyMassege.append(Html.fromHtml("<font color=#4CAF50> NAME </font>"));
            }
        });

        // sendTo calls setChecked with the state it was given. CompoundButton only notifies on an
        // actual change, so this does not loop.
        mSwitchSendTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendTo( isChecked);

            }
        });

        firstTimeHere();
        cancelBatteryMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        restartListContacts();
      }

    /**
     * Shows the introduction on the first launch
     */
    private void firstTimeHere(){
        // The flag is saved before the intro starts, so the intro shows only once. The except-list
        // mode starts out off.
        if(PreferencesCantacts.isfirstTimeHere(getApplicationContext())){
            PreferencesCantacts.firstTimeWas(getApplicationContext(), "true");
            PreferencesCantacts.saveUsageExceptList(getApplicationContext(), "false");

            startIntent();

        }
    }

    /**
     * Send the massage to contacts
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendWhatsAppMassage() {
        if(isAccessibilitySettingsOn(getApplicationContext())){
            if (isEmpty(mMyMassege)) {

                Toast.makeText(MainActivity.this, "The Message is empty", Toast.LENGTH_LONG).show();
                return;
            }
            // The message is checked before the recipients, so an empty message is reported even
            // when there are also no contacts.
            if (mMyListNamesToSend == null || mMyListNamesToSend.size() ==  0) {

                Toast.makeText(MainActivity.this, "No contacts", Toast.LENGTH_LONG).show();
                return;
            }


            // sendBroadcastSync delivers on the calling thread, so the receiver's work happens on
            // this worker thread, not on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    try {

                        Intent intent = new Intent();
                        intent.setAction("inner_cmd");
                        intent.putExtra("cmd_type", "start_sending");
                        intent.putExtra("cmd_message", mMyMassege.getText().toString());
                        // The cast holds because sendTo and setExeptList always assign an
                        // ArrayList.
                        intent.putStringArrayListExtra("list_send", (ArrayList<String>) mMyListNamesToSend);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            dialogAcceessPermission();
        }
    }

    /**
     * Anew list of my contacts
     */
    private void restartListContacts(){
        // The list is cleared in place because adapters keep a reference to the same list. Without
        // the clear, every onResume would append duplicate names.
        if (mMylistNames !=null && !mMylistNames.isEmpty()){
            mMylistNames.clear();
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMylistNames);

        }
        if (isCantactPermssionEnabled()){
            getContacts();
        }
    }

    /**
     * Getting my Contacts
     */
    private void getContacts(){
        mContactsMap = ContactsManager.getContactsMap(this);
        // Only contacts with status true are listed. Names are added once per map entry, so
        // contacts that share a name appear twice.
        for (Map.Entry<String, ContactInfo> item : mContactsMap.entrySet()){
            String key = item.getKey();

            if(mContactsMap.get(key).getStatus()){
                String name = mContactsMap.get(key).getName();
                mMylistNames.add(name);

            }
        }
        Collections.sort(mMylistNames);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMylistNames);
        mListViewMyContacts.setAdapter(adapter);

        // Rebuilds mMyListNamesToSend from the saved mode every time the list is reloaded, so it
        // never reflects a stale selection.
        sendTo(PreferencesCantacts.getUsageExceptList(this));

    }

    /*
    *  Return whether the contacts permission is granted
     */
    private boolean isCantactPermssionEnabled() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
/*
   *  Return Accessibility Setting On
    */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        String service = PACKAGE_NAME + "/" + MyAccessibilityService.class.getCanonicalName();
        // Stays 0 if the setting is missing, which is treated as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /*
   *  Return Is AccessibilityService Enabled
    */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        List<AccessibilityServiceInfo> enabledServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        for (AccessibilityServiceInfo enabledService : enabledServices) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            if (enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName()))
                return true;
        }

        return false;
    }

    private void dialogAcceessPermission(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Accessibility Permission");
        dialog
                .setMessage("You have to enable accessibility permission for send auto WhatsApp");

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // send user to the device settings
                Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(settingsIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checked: sends to every contact not in the chosen list (status false). Unchecked: sends only
     * to the chosen names. The choice is persisted as the string "true" or "false".
     */
    private void sendTo(Boolean mIsChecked){


        if (mIsChecked) {
            PreferencesCantacts.saveUsageExceptList(this, "true");
            mExceptListChoosed = true;
            tvTitleGroup.setText("SEND TO ALL CONTACTS EXCEPT:");
            mSwitchSendTo.setChecked(true);
            setExeptList();
        } else {
            PreferencesCantacts.saveUsageExceptList(this, "false");
            mExceptListChoosed = false;
            mSwitchSendTo.setChecked(false);
            tvTitleGroup.setText("SEND TO:");
            // A copy, so later clears of mMylistNames do not empty the pending send list.
            mMyListNamesToSend =new ArrayList<String>(mMylistNames);

        }

    }
    private void setExeptList(){
        mMyListNamesToSend = new ArrayList<>();
        // mContactsMap is loaded by getContacts once the contacts permission is given; until then
        // the list stays empty. For example, with five contacts of which two are chosen, this
        // yields the other three.
        if (mContactsMap == null) return;
        for (Map.Entry<String, ContactInfo> item : mContactsMap.entrySet()){
            String key = item.getKey();

            if(!mContactsMap.get(key).getStatus()){
                String name = mContactsMap.get(key).getName();
                mMyListNamesToSend.add(name);

            }
        }
    }


    /**
     * Whitespace-only text counts as empty. For example, "   " trims to length 0.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    @SuppressLint("BatteryLife")
    public void cancelBatteryMode(){

        // isIgnoringBatteryOptimizations exists only from API 23. Below that, no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The system prompt opens only while the app is still optimized, so later launches
            // with the exemption skip it.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startIntent();

                break;
            case R.id.menuDirectdend:
                sendWhatsappDirect();
                break;
            case R.id.menuHelp:
                helpIntent();
                break;
            case R.id.menuShareAs:
                shareApp();

                break;

            case R.id.menuRateUs:
                rateUs();

                break;

            case R.id.menuSendFeedbeck:
                sendFeedbeck();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items also fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void sendWhatsappDirect(){

        Intent intent = new Intent(this, SendDirectActivity.class);
        startActivity(intent);
    }




    /**
     * Invite a friend to use this app
     */
    private void shareApp(){
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle("Invite a friend")
                .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                .startChooser();

    }

    /**
     *  Send email.
     */
    private void sendFeedbeck(){

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Send Feedbeck");
        i.putExtra(Intent.EXTRA_TEXT   , "About WhatsName app");
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void rateUs(){
        Uri uri = Uri.parse("market://details?id=" + "com.jaltelio.WhatsName");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * help intent
     */
    private void helpIntent() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }
    /**
     * about intent
     */
    private void startIntent() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

}
