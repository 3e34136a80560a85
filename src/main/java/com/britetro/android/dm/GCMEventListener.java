/*
 * Declares the five cloud messaging callbacks that GCMService forwards to;
 * GCMService$ReflectedListener implements them by calling static methods through reflection.
 */
package com.britetro.android.dm;

import android.content.Context;
import android.content.Intent;

interface GCMEventListener {
  void onDeletedMessages(Context context, int total);
  
  void onError(Context context, String errorId);
  
  void onMessage(Context context, Intent message);
  
  void onRegistered(Context context, String registrationId);
  
  void onUnregistered(Context context, String registrationId);
}
