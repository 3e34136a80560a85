package com.mobile.bizo.videolibrary;

import android.os.Bundle;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.rating.RatingUtil;

/**
 * The about screen: what the app is, with links to the store pages.
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_rate).setOnClickListener(new MarketClickListener(this, getPackageName()));
		findViewById(R.id.about_more).setOnClickListener(new MarketClickListener(this, "com.mobilescreen.capture"));
	}

	final void goToUrl(String url) {
		RatingUtil.openUrl(this, url);
	}
}
