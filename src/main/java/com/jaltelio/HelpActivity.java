package com.jaltelio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows how the app is used.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
