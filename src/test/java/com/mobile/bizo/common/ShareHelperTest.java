package com.mobile.bizo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.greenapp.slowmotion.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Uri image = Uri.parse("file:///sdcard/image.png");

	private void installSendActivity(String packageName) throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		ComponentName activity = new ComponentName(packageName, packageName + ".Share");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(activity, filter);
	}

	@Test
	public void listsOnlyTargetsThatResolve() throws Exception {
		installSendActivity(ShareHelper.PACKAGE_FACEBOOK_APP);
		installSendActivity(ShareHelper.PACKAGE_MAIL_APP);
		List<?> options = ShareHelper.getShareOptions(context, image, "Subject", "Look");
		// Only the two installed targets are listed, Facebook at index 0 and mail at index 1, and
		// each is pinned to its package.
		assertEquals(2, options.size());
		ShareHelper$ShareOption facebook = (ShareHelper$ShareOption) options.get(0);
		assertEquals(ShareHelper.PACKAGE_FACEBOOK_APP, facebook.intent.getPackage());
		assertEquals(R.drawable.share_fb_selector, facebook.iconRes);
		ShareHelper$ShareOption email = (ShareHelper$ShareOption) options.get(1);
		assertEquals(ShareHelper.PACKAGE_MAIL_APP, email.intent.getPackage());
		assertEquals(R.drawable.share_email_selector, email.iconRes);
		assertEquals("Look", email.intent.getStringExtra(Intent.EXTRA_TEXT));

		// The catch-all option has no package, so any sharing app may take it. A null subject and
		// text are accepted.
		ShareHelper$ShareOption other = ShareHelper.getOtherShareOption(context, image, null, null);
		assertEquals(Intent.ACTION_SEND, other.intent.getAction());
		assertEquals(image, other.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNull(other.intent.getPackage());
		assertEquals(R.drawable.share_other_selector, other.iconRes);
	}

	@Test
	public void nothingResolvesGivesNoOptions() {
		// With nothing installed, no target resolves. The list is empty and even the catch-all
		// option has a null intent.
		assertTrue(ShareHelper.getShareOptions(context, image, null, null).isEmpty());
		assertNull(ShareHelper.getOtherShareOption(context, image, null, null).intent);
	}
}
