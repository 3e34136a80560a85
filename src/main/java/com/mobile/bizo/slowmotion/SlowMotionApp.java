/*
 * Configures the shared video library application for the slow-motion app. Overridden getters hand
 * the library fixed ad, billing and key strings, an app name and upgrade text, and report pro
 * features as enabled. The frame-chooser step is routed to SlowMotionFrameChooser.
 */
package com.mobile.bizo.slowmotion;

import android.content.Intent;

import com.mobile.bizo.videolibrary.VideoLibraryApp;
import com.nativemob.client.helper.CrashReporter;

public class SlowMotionApp extends VideoLibraryApp {
	@Override
	public final String getPublisherId() {
		return "YOUR_ADMOB_AD_UNIT_ID";
	}
	
	@Override
	public final String getBannerAdUnitId() {
        return "YOUR_ADMOB_AD_UNIT_ID";
    }

    @Override
	public final String getInterstitialAdUnitId() {
        return "YOUR_FACEBOOK_PLACEMENT_ID";
    }
    
    @Override
	public final String getAdsKey() {
        return "YOUR_ADMOB_AD_UNIT_ID";
    }
    
    @Override
	public final String getAppName() {
        return "SlowMotion";
    }
    
    @Override
	public final boolean isProEnabled() {
        return true;
    }
	
	@Override
	public final String getBillingPublicKey() {
		return "";
	}

	@Override
	public final String getBatchKey() {
		return "YOUR_API_KEY";
	}
	
	@Override
	public final String getUpgradeMessage() {
		return "SlowMotion";
	}

	@Override
	public final Intent createFrameChooserIntent() {
        // Builds an explicit intent on the application context, so the library's frame-chooser
        // step opens SlowMotionFrameChooser.
        return new Intent(getApplicationContext(), SlowMotionFrameChooser.class);
	}
	
	protected void initCrashReporter() {
		// Registers this application object with CrashReporter.
		CrashReporter.report(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
