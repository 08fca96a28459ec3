package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the article screens: the item's title and page URL, from the intent extras
 * EXTRA_KEY_TITLE and EXTRA_KEY_URL.
 */
public class BaseDetailActivity extends AppCompatActivity {
    protected String title;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("EXTRA_KEY_TITLE");
        url = getIntent().getStringExtra("EXTRA_KEY_URL");
    }
}
