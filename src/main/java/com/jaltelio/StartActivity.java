package com.jaltelio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Hosts the intro fragment, which closes this activity through back handling.
 */
public class StartActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flExplain, new ExplainFragment())
                .commit();

    }
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Hides the action bar and returns true without adding any menu items.
        getSupportActionBar().hide();
        return true;
    }
}
