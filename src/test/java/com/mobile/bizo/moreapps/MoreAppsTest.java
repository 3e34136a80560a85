package com.mobile.bizo.moreapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.ads.AdsWindowActivity;
import com.mobile.bizo.common.StandInServer;
import com.mobile.bizo.videolibrary.VideoEditor;
import com.mobile.bizo.videolibrary.VideoEditorTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private StandInServer server;
    /**
     * Listeners are called from download threads while the test thread reads the size, hence a
     * thread-safe list.
     */
    private final List<Boolean> outcomes = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The served folder is filled from the fixture files before the server starts.
        for (String name : new String[] { "config.txt", "banner.png" }) {
            Files.copy(new File("stubs/moreapps", name).toPath(), new File(served.getRoot(), name).toPath());
        }
        server = new StandInServer(0, served.getRoot()).asProxy();
        // Managers that an earlier test's application left behind.
        MoreAppsActivity.moreAppsDataManager = null;
        // The field is private, so it is cleared through reflection. For a static field the target
        // object is null.
        java.lang.reflect.Field ads = AdsWindowActivity.class.getDeclaredField("adsDataManager");
        ads.setAccessible(true);
        ads.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitOutcomes(int count) throws InterruptedException {
        // Polls for at most 200 × 50 ms = 10 s, then requires the exact count.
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
    public void appStartDownloadsConfigsAndTapOpensEntry() throws Exception {
        Robolectric.buildActivity(VideoEditor.class).setup();
        File adsBanner = new File(app.getFilesDir(), "ads_window/banner.png");
        // Waits up to 10 s for both jobs: the more-apps download must be finished and the ads
        // banner file must exist.
        for (int i = 0; i < 200 && (MoreAppsActivity.moreAppsDataManager.isDownloadInProgress() || !adsBanner.isFile()); i++) Thread.sleep(50);
        assertTrue(storedConfig("more_apps_preferences_2").contains("com.example.friend"));
        assertTrue(new File(app.getFilesDir(), "more_apps/banner.png").isFile());
        assertNotNull(storedConfig("ads_window_preferences"));

        Intent intent = new Intent(app, MoreAppsActivity.class).putExtra(MoreAppsActivity.MORE_APPS_TITLE_KEY, "Our apps");
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        assertEquals("Our apps", ((TextView) activity.findViewById(R.id.more_apps_title)).getText().toString());
        assertEquals(2, banners(activity).getChildCount());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.friend"));
        VideoEditorTest.resolves(activity, market);
        ((LinearLayout) banners(activity).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        ((LinearLayout) banners(activity).getChildAt(1)).getChildAt(0).performClick();
        // Tapping the second entry starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutDownloadScreenShowsDefaults() {
        // No config has been downloaded here, so the screen uses its built-in defaults.
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        assertEquals(MoreAppsActivity.DEFAULT_MORE_APPS_TITLE, ((TextView) activity.findViewById(R.id.more_apps_title)).getText().toString());
        assertEquals(3, banners(activity).getChildCount());
    }

    @Test
    public void secondDownloadWhileOneRunsIsRefused() throws Exception {
        // The gate holds the server's replies, so the first download is still running when the
        // second one is asked for.
        server.gate = new CountDownLatch(1);
        assertTrue(MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add));
        assertFalse(MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add));
        // Opening the gate lets the first download finish. Only one outcome arrives, because the
        // refused call reports nothing.
        server.gate.countDown();
        awaitOutcomes(1);
    }

    @Test
    public void failedBannerKeepsOldDataAndTellsListener() throws Exception {
        MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add);
        awaitOutcomes(1);
        String config = storedConfig("more_apps_preferences_2");
        byte[] banner = Files.readAllBytes(new File(app.getFilesDir(), "more_apps/banner.png").toPath());

        // Without the banner the second download fails. The listener gets false, and the config
        // and banner stored by the first download must stay exactly as they were.
        new File(served.getRoot(), "banner.png").delete();
        MoreAppsActivity.downloadMoreAppsAsync(app, outcomes::add);
        awaitOutcomes(2);
        assertEquals(List.of(true, false), outcomes);
        assertEquals(config, storedConfig("more_apps_preferences_2"));
        assertArrayEquals(banner, Files.readAllBytes(new File(app.getFilesDir(), "more_apps/banner.png").toPath()));
    }
}
