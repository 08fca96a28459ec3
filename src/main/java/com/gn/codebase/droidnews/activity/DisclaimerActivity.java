/*
 * Shows the disclaimer screen: it inflates the disclaimer layout, installs that layout's toolbar
 * as the support action bar, and sets the window title from a string resource.
 */
package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import unnamed.Ids;
import unnamed.Layouts;
import unnamed.Strings;

public class DisclaimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_disclaimer);
        final Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(Strings.disclaimer_title));
    }

}
