/*
 * Runs as the cloud messaging service: each callback from CloudBaseService is logged through
 * Logger and then handed to a static GCMEventListener, if one is set. onStartCommand finds the
 * listener lazily by reading a class name stored by GCMRegistrar, loading that class and wrapping
 * its five static callbacks in a GCMService$ReflectedListener. The static instance field points at
 * the running service from onCreate or onStartCommand until onDestroy. Log texts and the reflected
 * method names come from a string table built once in the static initializer.
 */
package com.britetro.android.dm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.britetro.android.util.Logger;

import java.lang.reflect.Method;

public class GCMService extends CloudBaseService {

  private static final String logTag;

  /**
   * Set only through setGCMListener; while it is null every callback just logs.
   */
  private static GCMEventListener cloudMessageListener = null;

  static GCMService instance = null;

  static GCMEventListener getCloudMessageListener() {
    return cloudMessageListener;
  }

  static GCMEventListener parseListener(Class<?> listenerClass) {
    GCMEventListener objListener = null;

    // A null class skips the lookup and returns null.
    if (listenerClass != null) {
      try {
        // getDeclaredMethod finds only methods declared on listenerClass itself, not inherited
        // ones, so all five must be declared there; if any one is missing it throws, and the whole
        // result becomes null.
        Method onRegisteredMethod = listenerClass.getDeclaredMethod(
          strings[9], Context.class,
          String.class);
        Method onUnregisteredMethod = listenerClass.getDeclaredMethod(
          strings[10], Context.class,
          String.class);
        Method onMessageMethod = listenerClass.getDeclaredMethod(strings[13],
          Context.class, Intent.class);
        // Integer.TYPE matches a primitive int parameter, not a boxed Integer one.
        Method onDeletedMessageMethod = listenerClass.getDeclaredMethod(
          strings[4], Context.class, Integer.TYPE);
        Method onErrorMethod = listenerClass.getDeclaredMethod(
          strings[5], Context.class, String.class);

        objListener = new GCMService$ReflectedListener(onRegisteredMethod,
          onDeletedMessageMethod, onErrorMethod, onMessageMethod,
          onUnregisteredMethod);

      } catch (Exception e) {
        e.printStackTrace();
        objListener = null;
      }
    }
    return objListener;
  }

  /**
   * Loads className through the given loader; a class that cannot be found is printed and gives
   * null, as does a loaded class that fails parseListener(Class).
   */
  static GCMEventListener parseListener(String className, ClassLoader loader) {
    GCMEventListener objListener = null;
    try {
      Class<?> listener = loader.loadClass(className);
      objListener = parseListener(listener);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      objListener = null;
    }

    return objListener;
  }

  static void setGCMListener(GCMEventListener eventListener) {
    GCMService.cloudMessageListener = eventListener;
  }

  @Override
  protected String getSenderId(Context context) {
    return GCMRegistrar.getCurrentSenderId(context);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  protected void onDeletedMessages(Context context, int total) {
    Logger.log(strings[3]);
    if (getCloudMessageListener() != null) {
      getCloudMessageListener().onDeletedMessages(context, total);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
  }

  @Override
  public void onError(Context context, String errorId) {
    Logger.log(strings[11] + errorId);
    if (getCloudMessageListener() != null) {
      getCloudMessageListener().onError(context, errorId);
    }
  }

  @Override
  protected void onMessage(Context context, Intent message) {
    Logger.log(strings[2]
      + message.getStringExtra(strings[7]));
    // While GCMRegistrar.disabled is set the listener is skipped, though the message extra above
    // has already been logged.
    if (!GCMRegistrar.disabled) {
      if (getCloudMessageListener() != null) {
        Logger.log(strings[0] + getCloudMessageListener().getClass().getName());
        getCloudMessageListener().onMessage(context, message);
      }

      Logger.log(strings[8]);
    }
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    Logger.log(strings[12]);
    if (getCloudMessageListener() != null) {
      getCloudMessageListener().onRegistered(context, registrationId);
    }
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags,
                            final int startId) {
    boolean isEmpty;
    if (!GCMRegistrar.disabled) {
      GCMService.instance = this;

      // The lookup runs only while no listener is set, so it succeeds at most once per process; if
      // parseListener returns null, for example when a callback is missing, it is tried again on
      // the next start command.
      if (GCMService.getCloudMessageListener() == null) {
        String listenerClassName = GCMRegistrar
          .getGCMListenerClassName(this.getApplicationContext());

        // An empty or null stored name leaves the listener unset, so callbacks only log.
        isEmpty = TextUtils.isEmpty(listenerClassName);

        if (!GCMRegistrar.disabled) {
          if (!isEmpty) {
            try {
              Class<?> clazz;
              // Uses GCMService's own class loader, so the listener class must be visible to it.
              clazz = GCMService.class.getClassLoader().loadClass(
                listenerClassName);
              GCMService.setGCMListener(GCMService.parseListener(clazz));
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    // The superclass handles the intent whether or not GCMRegistrar.disabled is set.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    Logger.log(strings[1]);
    if (getCloudMessageListener() != null) {
      getCloudMessageListener().onUnregistered(context, registrationId);
    }
  }

  private static final String[] strings;

  static {
    // Decodes the string table: each packed blob holds segments whose
    // length is given by the character before them, and every character
    // is XOR-masked with a key repeating every 7 positions.
    String[] decoded = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first segment of the first blob is 24 characters; each later length is read from the
    // character that follows the previous segment, which is why start is end + 1.
    int segmentLength = 24;
    int end = -1;
    boolean lastBlob = false;

    while (true) {
      int start = end + 1;
      char[] chars = packed.substring(start, start + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // index restarts at zero for every segment, so the mask cycle also restarts at each
        // segment's first character.
        switch (index % 7) {
          case 0:
            mask = 28;
            break;
          case 1:
            mask = 33;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 54;
            break;
          case 4:
            mask = 74;
            break;
          case 5:
            mask = 44;
            break;
          default:
            mask = 73;
            break;
        }
        chars[index] = (char) (mask ^ chars[index]);
        index++;
      } while (index < chars.length);

      // Segments fill the 14-entry table in the order they are read.
      decoded[count++] = new String(chars).intern();
      end = start + segmentLength;
      // More characters remain, so the next one is a segment length and decoding continues in this
      // blob.
      if (end < packedLength) {
        segmentLength = packed.charAt(end);
        continue;
      }
      // When the second blob is used up the table is complete; otherwise decoding switches to it
      // with a first segment of 22 characters and end reset to -1 so start is zero.
      if (lastBlob) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = 22;
      end = -1;
      lastBlob = true;
    }

    strings = decoded;
    // The log tag is entry 6 of the table, so the table must be built before this line.
    logTag = strings[6];
  }
}
