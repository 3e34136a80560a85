package com.britetro.android;

import android.content.Context;

import com.britetro.android.dm.GCMRegistrar;

/**
 * BriteTro's start-up: sends the GCM registration request unless GCM is disabled.
 */
public final class BriteTro {

  private static final String SENDER_ID = "britetro";

  private BriteTro() {
  }

  /**
   * Does nothing while GCMRegistrar.disabled is set. Otherwise register stores SENDER_ID before
   * sending the request.
   */
  public static void init(Context context) {
    if (!GCMRegistrar.disabled) {
      GCMRegistrar.register(context, SENDER_ID);
    }
  }
}
