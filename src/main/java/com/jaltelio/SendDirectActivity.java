package com.jaltelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Sends one message to a number that need not be in the contacts, through the same
 * accessibility-service broadcast.
 */
public class SendDirectActivity extends AppCompatActivity {


    EditText mNumber;
    EditText mMassage;
    ImageButton mSendBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_direct);

        mNumber = findViewById(R.id.txtNumber);
        mMassage = findViewById(R.id.txtMassage);
        mSendBtn = findViewById(R.id.btnSendWhatsAppDirect);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View view) {
                sendUnnownMessage();
            }

        });
    }

    /**
     * Send message from unnown new contact.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendUnnownMessage(){
        // The inputs are validated before the accessibility check, so the user fixes the fields
        // before being sent to settings.
        if (isEmpty(mNumber)) {
            Toast.makeText(SendDirectActivity.this, "Enter number", Toast.LENGTH_LONG).show();
            return;
        }
        if (isEmpty(mMassage)) {
            Toast.makeText(SendDirectActivity.this, "Enter message", Toast.LENGTH_LONG).show();
            return;
        }

        // Keeps only digits and dots. For example, "+1 (555) 010-2000" becomes "15550102000".
        String number = mNumber.getText().toString().replaceAll("[^\\d.]", "");

        // This depends on MainActivity.PACKAGE_NAME already being set by MainActivity.onCreate.
        if(!MainActivity.isAccessibilitySettingsOn(getApplicationContext())){
            dialogAcceessPermission();
            return;
        }

        Intent intent = new Intent();
        intent.setAction("inner_cmd");
        intent.putExtra("cmd_type", "direct_whatsapp");
        intent.putExtra("cmd_message", mMassage.getText().toString());
        intent.putExtra("number_send", number);
        // Delivered synchronously on the UI thread here, unlike the list send in MainActivity,
        // which runs on a worker thread.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);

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


    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Inflates the done menu. Selecting its item closes this screen.
        getMenuInflater().inflate(R.menu.toolbar_done, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuDone) {
            finish();
        }
        
        return super.onOptionsItemSelected(item);
    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }
}
