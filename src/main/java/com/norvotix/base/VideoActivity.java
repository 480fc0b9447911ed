/*
 * Applies the app locale and opens the video tutorial dialog over this otherwise empty activity;
 * navigateUp finishes it with result code -1, like the store's home button.
 */
package com.norvotix.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvotix.finnish.R;

import unnamed.AppUtils;
import unnamed.StringUtils;
import unnamed.VideoTutorialDialog;

public class VideoActivity extends FragmentActivity {
	public void navigateUp() {
		StringUtils.finishWithResult(this, -1, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLocale(this);
		setContentView(R.layout.activity_video);
		VideoTutorialDialog.show(this);
	}
}
