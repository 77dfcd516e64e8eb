/*
 * Web view screen framed by a toolbar that builds on BasicWebViewActivity by supplying the layout
 * and web view container ids through the overridden getters. On creation it sets the toolbar title
 * from an intent extra, sets up the toolbar and hides the done button. Any login state is
 * accepted.
 */
package com.garlelio.sdk.util.activity;

import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.sdk.util.view.ToolbarUtil;

public class FramedWebViewActivity extends BasicWebViewActivity {

    private RilButton doneButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A missing extra gives a null title, which is passed to ToolbarUtil as is.
        String title = getIntent().getStringExtra("com.ideashower.readitlater.extra.title");
        ToolbarUtil.setTitle(this, title);
        ToolbarUtil.setupToolbar(this);

        // The done button exists in the layout but stays hidden on this screen.
        doneButton = (RilButton) findViewById(R.id.done);
        doneButton.setText(R.string.ac_done);
        doneButton.setVisibility(View.GONE);
    }
	
	@Override
	protected ActivityHost.LoginRequirement getLoginRequirement() {
		return ActivityHost.LoginRequirement.ANY;
	}
	
	@Override
	protected int getWebViewId() {
        return R.id.toolbared_content;
    }
	
	@Override
	protected int getLayoutId() {
        return R.layout.activity_web;
    }
}
