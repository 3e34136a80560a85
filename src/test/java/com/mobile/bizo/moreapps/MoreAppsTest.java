package com.mobile.bizo.moreapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.ads.AdsWindowActivity;
import com.mobile.bizo.common.AppLibraryApp;
import com.mobile.bizo.common.StandInServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MoreAppsTest.App.class)
public class MoreAppsTest {
    /** An application of the maker's library whose more-apps config lives on the stand-in server. */
    public static class App extends AppLibraryApp {
        static String[] addresses;

        @Override
        public String[] getMoreAppsConfigAddresses() {
            return addresses;
        }
    }

    private StandInServer server;
    private final List<Boolean> outcomes = new CopyOnWriteArrayList<>();
    private App app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        MoreAppsActivity.moreAppsDataManager = null;
        App.addresses = new String[] { server.url("/moreapps/missing.txt"), server.url("/moreapps/config.txt") };
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    private void awaitOutcomes(int count) throws InterruptedException {
        for (int i = 0; i < 200 && outcomes.size() < count; i++) Thread.sleep(50);
        assertEquals(count, outcomes.size());
    }

    private static ViewGroup banners(MoreAppsActivity activity) {
        return activity.findViewById(R.id.more_apps_bannersLayout);
    }

    private String storedConfig(String prefs) {
        return app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("config", null);
    }

    @Test
    public void downloadFillsScreenAndTapOpensEntry() throws Exception {
        assertTrue(MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add));
        awaitOutcomes(1);
        assertEquals(List.of(true), outcomes);
        assertTrue(storedConfig("more_apps_preferences_2").contains("com.example.friend"));
        assertTrue(new File(app.getFilesDir(), "more_apps/banner.png").isFile());

        Intent intent = new Intent(app, MoreAppsActivity.class).putExtra(MoreAppsActivity.MORE_APPS_TITLE_KEY, "Our apps");
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        assertEquals("Our apps", ((TextView) activity.findViewById(R.id.more_apps_title)).getText().toString());
        assertEquals(2, banners(activity).getChildCount());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.friend"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        ((LinearLayout) banners(activity).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        ((LinearLayout) banners(activity).getChildAt(1)).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutDownloadScreenShowsDefaults() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        assertEquals(MoreAppsActivity.DEFAULT_MORE_APPS_TITLE, ((TextView) activity.findViewById(R.id.more_apps_title)).getText().toString());
        assertEquals(3, banners(activity).getChildCount());
    }

    @Test
    public void secondDownloadWhileOneRunsIsRefused() throws Exception {
        server.gate = new CountDownLatch(1);
        assertTrue(MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add));
        assertFalse(MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add));
        server.gate.countDown();
        awaitOutcomes(1);
    }

    @Test
    public void failingAddressesKeepOldDataAndTellListener() throws Exception {
        MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add);
        awaitOutcomes(1);
        String config = storedConfig("more_apps_preferences_2");

        MoreAppsActivity.moreAppsDataManager = null;
        App.addresses = new String[] { server.url("/moreapps/missing.txt"), "http://127.0.0.1:1/config.txt" };
        MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add);
        awaitOutcomes(2);
        assertEquals(List.of(true, false), outcomes);
        assertEquals(config, storedConfig("more_apps_preferences_2"));
    }

    @Test
    public void adsWindowConfigDownloadsIntoItsOwnPlace() throws Exception {
        java.lang.reflect.Field manager = AdsWindowActivity.class.getDeclaredField("adsDataManager");
        manager.setAccessible(true);
        manager.set(null, null); // a manager left by an earlier test's app
        System.setProperty(AdsWindowActivity.CONFIG_ADDRESS_PROPERTY, server.url("/moreapps/config.txt"));
        try {
            assertTrue(AdsWindowActivity.downloadAdsAsync(app, outcomes::add));
            awaitOutcomes(1);
        } finally {
            System.clearProperty(AdsWindowActivity.CONFIG_ADDRESS_PROPERTY);
        }
        assertEquals(List.of(true), outcomes);
        assertNotNull(storedConfig("ads_window_preferences"));
        assertTrue(new File(app.getFilesDir(), "ads_window/banner.png").isFile());
    }
}
