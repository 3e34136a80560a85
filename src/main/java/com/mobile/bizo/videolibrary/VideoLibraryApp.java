package com.mobile.bizo.videolibrary;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.mobile.bizo.common.LoggerSP;
import com.britetro.android.BriteTro;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey="")
public class VideoLibraryApp extends Application {

  public String getPublisherId() {
    throw new NotImplementedException();
  }

  public String getInterstitialAdUnitId() {
    throw new NotImplementedException();
  }

  public String getBannerAdUnitId() {
    throw new NotImplementedException();
  }
  
  public String getAdsKey() {
    throw new NotImplementedException();
  }
  
  public String getAppName() {
    return getString(com.facebook.ads.R.dimen.abc_text_size_headline_material);
  }
  
  public Intent createFrameChooserIntent() {
    return new Intent(getApplicationContext(), FrameChooser.class);
  }
  
  public final Intent createVideoPlayerIntent() {
    return new Intent(getApplicationContext(), VideoPlayer.class);
  }

  public boolean isProEnabled() {
    return false;
  }

  /**
   * The billing key is needed only when pro is enabled. With pro off it returns null; with pro on
   * it throws unless overridden.
   */
  public String getBillingPublicKey() {
    if (isProEnabled()) {
      throw new NotImplementedException();
    }
    return null;
  }

  public static String getProProductId() {
    return "proversion";
  }

  public String getBatchKey() {
    if (isProEnabled()) {
      throw new NotImplementedException();
    }
    return null;
  }

  public String getUpgradeMessage() {
    return null;
  }
  
  public static String getSupportEmail() {
    return "support@app.example";
  }
  
  private LinkedList<View> backgroundViews = new LinkedList<View>();
  private LoggerSP logger;
  
  @Override
  public void onCreate() {
    super.onCreate();

    initBriteTro();
    
    // AsyncTask is loaded here on the main thread, so its static initialization runs before any
    // background use.
    try {
      // trigger static initialization of AsyncTask
      Class.forName("android.os.AsyncTask");
    } catch (Throwable ignore) {
    }
    
    // The logger's preferences name is also passed to the crash reporter below, so its entries
    // ship with the reports.
    logger = new LoggerSP(getApplicationContext(), "loggerPreferences", 200);
    logger.log("VideoLibraryApp onCreate");

    ACRAConfiguration config = ACRA.getConfig();
    config.setFormUri("https://collector.tracepot.com/TRACEPOT_APP_ID");
    config.setFormKey("");
    try {
      config.setMode(ReportingInteractionMode.SILENT);
    } catch (ACRAConfigurationException e) {
      Log.e("VideoLibraryApp", "acra config set mode exception", e);
    }
    config.setAdditionalSharedPreferences(new String[]{"loggerPreferences"});
    ACRA.setConfig(config);

    ACRA.init(this);
  }
  
  public final LoggerSP getLogger() {
    return logger;
  }
  
  /**
   * Keeps decoded backgrounds for at most 3 views, in least-recently-used order (first is oldest).
   * On a miss, the oldest views are evicted and their bitmaps recycled before the new one is
   * decoded, which bounds memory use.
   */
  public final void setCachedBackground(View view, int resource) {
    int index = backgroundViews.indexOf(view);
    if (index < 0) {
      while (backgroundViews.size() >= 3) {
        // remove least recently used bitmap 
        View oldestView = backgroundViews.pollFirst();
        Drawable oldDrawable = null;
        if (oldestView != null) {
          oldDrawable = oldestView.getBackground();
          // The background is detached before the bitmap is recycled, so the view never draws a
          // recycled bitmap.
          oldestView.setBackgroundDrawable(null);
        }
        
        if (oldDrawable instanceof BitmapDrawable) {
          BitmapDrawable oldBitmapDrawable = (BitmapDrawable)oldDrawable;
          if (oldBitmapDrawable.getBitmap() != null) {
            oldBitmapDrawable.getBitmap().recycle();
          }
        }
      }
      
      // remember new view
      backgroundViews.addLast(view);
      // set view's background
      InputStream in = getResources().openRawResource(resource);
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      try {
        in.close();
      } catch (IOException ignore) {
      }
      view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    } else {
      // mark view as recently used
      backgroundViews.remove(index);
      backgroundViews.addLast(view);
    }
  }

  protected void initBriteTro() {
    BriteTro.init(this);
  }
}
