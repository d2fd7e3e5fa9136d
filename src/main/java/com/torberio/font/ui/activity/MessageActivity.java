/*
 * Shows the message screen layout and keeps the toolbar that BaseActivity returns from getToolBar
 * after the content view is set.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;

public class MessageActivity extends BaseActivity{

    Toolbar toolbar;
    boolean toolbarShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        toolbar = getToolBar();
    }
}
