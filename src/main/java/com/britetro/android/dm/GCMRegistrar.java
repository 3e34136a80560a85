package com.britetro.android.dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps BriteTro's GCM settings in its preferences and sends the registration request.
 */
public final class GCMRegistrar {

  /**
   * When true, BriteTro.init sends no request, and the reflected listener skips its registered,
   * unregistered and deleted-messages callbacks.
   */
  public static boolean disabled = false;

  static final Class<? extends CloudBaseService> SERVICE_CLASS = GCMService.class;

  private static final String PREFERENCES = "com.britetro.android.dm";
  private static final String KEY_SENDER_ID = "senderId";
  private static final String KEY_LISTENER_CLASS = "listenerClassName";
  private static final String KEY_RETRY_RECEIVER_CLASS = "retryReceiverClassName";

  private GCMRegistrar() {
  }

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  public static void register(Context context, String senderId) {
    // commit writes before returning, so getCurrentSenderId already sees the new id when the
    // request goes out.
    getPreferences(context).edit().putString(KEY_SENDER_ID, senderId).commit();
    Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
    // Addresses the request to the Google services package only.
    intent.setPackage("com.google.android.gsf");
    intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    intent.putExtra("sender", senderId);
    context.startService(intent);
  }

  static void setRetryReceiverClassName(Context context, String className) {
    getPreferences(context).edit().putString(KEY_RETRY_RECEIVER_CLASS, className).commit();
  }

  static String getCurrentSenderId(Context context) {
    // An empty string when no sender id was stored.
    return getPreferences(context).getString(KEY_SENDER_ID, "");
  }

  static String getGCMListenerClassName(Context context) {
    // An empty string when no listener class was stored.
    return getPreferences(context).getString(KEY_LISTENER_CLASS, "");
  }
}
