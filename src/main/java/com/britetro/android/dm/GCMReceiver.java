package com.britetro.android.dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for Google Cloud Messaging (GCM) events. It registers
 * itself as the retry receiver on first use and forwards every received
 * intent to {@link CloudBaseService}.
 */
public class GCMReceiver extends BroadcastReceiver {

  private static boolean retryReceiverSet = false;

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    boolean setResultNeeded = retryReceiverSet;
    if (!GCMRegistrar.disabled) {
      if (!retryReceiverSet) {
        retryReceiverSet = true;
        GCMRegistrar.setRetryReceiverClassName(context,
          this.getClass().getName());
      }
      try {
        CloudBaseService.forwardIntent(context,
          intent);
        setResultNeeded = isOrderedBroadcast();
      } catch (Exception e) {
        return;
      }
    }

    if (!setResultNeeded) {
      return;
    }

    try {
      setResult(Activity.RESULT_OK, null, null);
    } catch (Exception e) {
      return;
    }
    try {
      setResultCode(Activity.RESULT_OK);
    } catch (Exception e2) {
    }
  }
}
