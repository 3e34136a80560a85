package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.greenapp.slowmotion.R;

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
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}
}
