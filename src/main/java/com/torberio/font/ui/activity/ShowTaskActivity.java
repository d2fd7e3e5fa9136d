/*
 * Shows the task screen; on creation it only inflates the activity_task layout and has no other
 * logic.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;

import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;

/**
 * 任务页面
 */
public class ShowTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
    }

}
