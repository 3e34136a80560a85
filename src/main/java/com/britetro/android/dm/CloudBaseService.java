package com.britetro.android.dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles GCM intents on a worker thread and hands each to the callback for its kind.
 */
public abstract class CloudBaseService extends IntentService {

  private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

  public CloudBaseService() {
    super("CloudBaseService");
  }

  /**
   * Retargets the same intent at GCMRegistrar.SERVICE_CLASS. The action and extras are kept, so
   * onHandleIntent sees what the sender sent.
   */
  static void forwardIntent(Context context, Intent intent) {
    intent.setClass(context, GCMRegistrar.SERVICE_CLASS);
    context.startService(intent);
  }

  protected abstract String getSenderId(Context context);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  public abstract void onError(Context context, String errorId);

  protected abstract void onMessage(Context context, Intent message);

  protected abstract void onDeletedMessages(Context context, int total);

  @Override
  protected void onHandleIntent(Intent intent) {
    // Uses the application context, which outlives this service; an IntentService stops once its
    // queue is empty.
    Context context = getApplicationContext();
    String action = intent.getAction();
    if (ACTION_REGISTRATION.equals(action)) {
      String registrationId = intent.getStringExtra("registration_id");
      String unregistered = intent.getStringExtra("unregistered");
      String error = intent.getStringExtra("error");
      // Only the first present extra counts: a registration id wins over unregistered, and
      // unregistered wins over error. With none of them, the intent is dropped.
      if (registrationId != null) {
        onRegistered(context, registrationId);
      } else if (unregistered != null) {
        onUnregistered(context, unregistered);
      } else if (error != null) {
        onError(context, error);
      }
    } else if (ACTION_RECEIVE.equals(action)) {
      if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
        String total = intent.getStringExtra("total_deleted");
        // A missing count becomes 0. A non-numeric one throws NumberFormatException out of
        // onHandleIntent.
        onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
      } else {
        onMessage(context, intent);
      }
    }
  }
}
