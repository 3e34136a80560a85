/*
 * Shows a screen of tappable app banners and manages the shared config download that supplies
 * them. The static download methods get one lazily built ConfigDataManager, kept in a static
 * field, and start an asynchronous download unless one is already running. onCreate later reads
 * that same manager's data through AppData.fromConfigDataManager, filtered by a package set. When
 * that yields nothing, three built-in market entries are used instead. Each entry becomes a
 * centered row whose image width is a percentage chosen by screen orientation, and a tap opens the
 * entry's address only if some activity can handle it.
 */
package com.mobile.bizo.moreapps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.common.AdditionalDownloadConfiguration;
import com.mobile.bizo.common.AppData;
import com.mobile.bizo.common.AppData$Type;
import com.mobile.bizo.common.AppLibraryApp;
import com.mobile.bizo.common.ConfigDataManager;
import com.mobile.bizo.common.ConfigDataManager$ConfigDataListener;
import com.mobile.bizo.common.DefaultAppData;
import com.mobile.bizo.widget.TextFitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreAppsActivity extends Activity {
	/**
	 * Used when the Application is not an AppLibraryApp, and always by the Context-only factory.
	 */
	public static final String[] DEFAULT_CONFIG_ADDRESSES = new String[] {
			"http://moreapps.example/more_apps/config.txt", "http://moreapps.example/more_apps/config.txt" };

	private static final int LANDSCAPE_PERCENTAGE_WIDTH = 50;
	private static final int PORTRAIT_PERCENTAGE_WIDTH = 80;

	/**
	 * Banner files for the extra download go into this subdirectory of the app's files directory.
	 */
	private static final String MORE_APPS_BANNERS_DIRECTORY_NAME = "more_apps";
	protected static final String MORE_APPS_PREFERENCES_NAME = "more_apps_preferences_2";
	/**
	 * Shared by every instance and call. It is created on first use by createMoreAppsDataManager
	 * and never replaced, so the context and addresses of that first call stay in effect.
	 */
	protected static ConfigDataManager moreAppsDataManager;

	/**
	 * Intent extra that holds the screen title; onCreate uses DEFAULT_MORE_APPS_TITLE when the
	 * extras bundle or this key is absent.
	 */
	public static final String MORE_APPS_TITLE_KEY = "more_apps_title_key";
	public static final String DEFAULT_MORE_APPS_TITLE = "More apps";

	protected LinearLayout mainLayout;
	protected LinearLayout bannersLayout;
	protected TextFitTextView titleTextView;

	/**
	 * @deprecated Use {@link MoreAppsActivity#downloadMoreAppsAsync(Application, ConfigDataManager$ConfigDataListener)} instead.
	 */
	@Deprecated
	public static void downloadData(Context context) {
		// Uses the default addresses and passes no listener. If the shared manager already exists,
		// its earlier addresses are kept.
		downloadMoreAppsAsync(createMoreAppsDataManager(context), null);
	}

	/**
	 * Returns true when a download was started and false when the shared manager already has one
	 * in progress; in that case the listener is not passed on.
	 */
	public static boolean downloadMoreAppsAsync(Application application, ConfigDataManager$ConfigDataListener listener) {
		return downloadMoreAppsAsync(createMoreAppsDataManager(application), listener);
	}

	private static boolean downloadMoreAppsAsync(ConfigDataManager dataManager, ConfigDataManager$ConfigDataListener listener) {
		if (!dataManager.isDownloadInProgress()) {
			dataManager.downloadConfigurationAsync(listener);
			return true;
		}

		return false;
	}

	/**
	 * An Application that is an AppLibraryApp supplies its own addresses; any other Application
	 * uses DEFAULT_CONFIG_ADDRESSES.
	 */
	private static ConfigDataManager createMoreAppsDataManager(Application application) {
		return createMoreAppsDataManager(
				application.getApplicationContext(),
				application instanceof AppLibraryApp ? ((AppLibraryApp) application).getMoreAppsConfigAddresses()
						: DEFAULT_CONFIG_ADDRESSES);
	}

	private static ConfigDataManager createMoreAppsDataManager(Context context) {
		return createMoreAppsDataManager(context, DEFAULT_CONFIG_ADDRESSES);
	}

	private static ConfigDataManager createMoreAppsDataManager(Context context, String[] configAddresses) {

		// Only the first call builds the manager and registers the banner download into the
		// more_apps directory. Later calls skip this block, so the extra configuration is added
		// once.
		if (moreAppsDataManager == null) {
			moreAppsDataManager = new ConfigDataManager(context, configAddresses, MORE_APPS_PREFERENCES_NAME);

			File dir = new File(context.getFilesDir(), MORE_APPS_BANNERS_DIRECTORY_NAME);
			moreAppsDataManager.getAdditionalDownloadConfigurations().add(
					new AdditionalDownloadConfiguration("banner", dir, true));
		}

		return moreAppsDataManager;
	}

	/**
	 * Fallback list that onCreate uses when the downloaded list is null or empty. It holds three
	 * market-link entries with ids 0 to 2, empty strings as the second argument and bundled
	 * drawables; subclasses can override it.
	 */
	protected List<AppData> createDefaultMoreAppsData() {
		List<AppData> moreAppsList = new ArrayList<AppData>();
		moreAppsList.add(new DefaultAppData(0, "",
				AppData$Type.MARKET, "market://details?id=com.karamba.labs.et",
				R.drawable.eteacher));
		moreAppsList.add(new DefaultAppData(1, "",
				AppData$Type.MARKET, "market://details?id=bizo.eye.colorBooth",
				R.drawable.eyecolor));
		moreAppsList
				.add(new DefaultAppData(
						2,
						"",
						AppData$Type.MARKET,
						"market://details?id=com.mobile.bizo.coloreffect",
						com.facebook.ads.R.drawable.abc_item_background_holo_dark));

		return moreAppsList;
	}

	/**
	 * Reads whatever the shared manager currently holds and does not start a download, so when
	 * this yields null or an empty list, onCreate shows the defaults.
	 */
	protected List<AppData> createDownloadedMoreAppsData() {
		return AppData.fromConfigDataManager(createMoreAppsDataManager(getApplication()), createMoreAppsFilterPackages());
	}

	/**
	 * The set starts with this app's own package name and is handed to
	 * AppData.fromConfigDataManager as its filter; overriding methods can add more packages.
	 */
	protected Set<String> createMoreAppsFilterPackages() {
		Set<String> packages = new HashSet<String>();
		packages.add(getPackageName());

		return packages;
	}

	/**
	 * Starts the view intent only when at least one activity resolves it; otherwise the tap does
	 * nothing, and startActivity is never reached with an intent nothing can handle.
	 */
	final void showPage(String url) {
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

		boolean isIntentSafe = activities.size() > 0;

		if(isIntentSafe) {
			startActivity( intent );
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_apps);

		mainLayout = (LinearLayout) findViewById(R.id.more_apps_layout);

		// Extras are null when the activity was started without any, and the key may be missing;
		// either case falls through to the default title.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle != null ? bundle.getString(MORE_APPS_TITLE_KEY) : null;
		title = title != null ? title : DEFAULT_MORE_APPS_TITLE;

		titleTextView = (TextFitTextView) findViewById(R.id.more_apps_title);
		titleTextView.setText(title);

		bannersLayout = (LinearLayout) findViewById(R.id.more_apps_bannersLayout);

		List<AppData> moreAppsList = createDownloadedMoreAppsData();

		if (moreAppsList == null || moreAppsList.isEmpty()) {
			moreAppsList = createDefaultMoreAppsData();
		}

		int screenOrientation = getResources().getConfiguration().orientation;
		// With a weight sum of 100, a banner fills 50% of the row in landscape and 80% in every
		// other orientation.
		int percentageWidth = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_PERCENTAGE_WIDTH : PORTRAIT_PERCENTAGE_WIDTH;

		// Zero width plus a weight lets the weight alone set the banner's width. Center gravity
		// splits the leftover share evenly, e.g. 10% on each side in portrait.
		for (final AppData moreAppsEntry : moreAppsList) {
			LinearLayout bannerLayout = new LinearLayout(this);
			bannersLayout.addView(bannerLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
			bannerLayout.setGravity(Gravity.CENTER);
			bannerLayout.setWeightSum(100.0f);

			StrechableImageView imageView = new StrechableImageView(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, percentageWidth);

			bannerLayout.addView(imageView, params);

			imageView.setImageDrawable(moreAppsEntry.getBannerDrawable(getApplicationContext()));

			// The loop variable is final, so each listener opens its own entry's address.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPage(moreAppsEntry.getAddress());
				}
			});
		}
	}
}
