package com.mobile.bizo.videolibrary;

import android.os.Bundle;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.rating.RatingUtil;

/**
 * The about screen: what the app is, with a link to its store page.
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Opens this app's own store page, found by its package name.
		findViewById(R.id.about_rate).setOnClickListener(new MarketClickListener(this, getPackageName()));
	}

	final void goToUrl(String url) {
		RatingUtil.openUrl(this, url);
	}
}
