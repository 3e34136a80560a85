// Stand-in for MoPub's native ad (com.mopub.nativeads.i), not rebuilt: only the members the app calls; they do nothing.
package com.mopub.nativeads;

import android.view.View;

public class i {
	public void a() {
	}

	public void a(View view) {
	}
}
