package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.greenapp.slowmotion.R;

import java.io.File;

/**
 * The app's files and folders, and the background music of its screens.
 */
public final class Util {
	/**
	 * One player shared by all screens; release drops it and the next play creates a new one.
	 */
	private static MediaPlayer music;

	private Util() {
	}

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		// The mkdirs result is ignored; the File is returned even if the folder could not be made.
		dir.mkdirs();
		return dir;
	}

	private static File externalOrInternal(Context context) {
		// Null when external storage is unavailable; app-internal storage is used then.
		File external = context.getExternalFilesDir(null);
		return external != null ? external : context.getFilesDir();
	}

	public static File getGalleryDirectory(Context context) {
		return dir(externalOrInternal(context), "gallery");
	}

	public static File getThumbsDirectory(Context context) {
		return dir(externalOrInternal(context), "thumbs");
	}

	public static File getInternalDirectory(Context context) {
		return context.getFilesDir();
	}

	public static File getInternalProcessingTempDirectory(Context context) {
		return dir(context.getFilesDir(), "processing");
	}

	public static File getInternalMovieFile(Context context, String extension) {
		return new File(context.getFilesDir(), "movie" + extension);
	}

	public static File getPublicMoviesDirectory() {
		// A shared public folder, unlike the app-specific folders above.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
	}

	public static File getCopiedMovieFile(Context context) {
		return new File(externalOrInternal(context), "copied_movie");
	}

	public static File getRecordedMovieFile(Context context) {
		return new File(externalOrInternal(context), "recorded_movie.mp4");
	}

	/**
	 * The file path behind a file or media content URI, or null when the URI has none.
	 */
	public static String getPath(Context context, Uri uri) {
		// file URIs already carry the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column; a provider without it leaves the path null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	private static android.content.SharedPreferences musicPreferences(Context context) {
		return context.getSharedPreferences("musicPreferences", Context.MODE_PRIVATE);
	}

	public static boolean isMuted(Context context) {
		return musicPreferences(context).getBoolean("muted", false);
	}

	public static void setMuted(Context context, boolean muted) {
		// apply writes to disk in the background, but isMuted sees the new value at once.
		musicPreferences(context).edit().putBoolean("muted", muted).apply();
		if (muted) {
			pause();
		} else {
			play(context);
		}
	}

	/**
	 * Starts or resumes the looping background music unless it is muted.
	 */
	public static void play(Context context) {
		if (isMuted(context)) {
			return;
		}
		if (music == null) {
			// Created once from the application context so the static player does not hold an
			// activity.
			music = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
			// create returns null if the resource cannot be prepared; music stays null and the
			// next play tries again.
			if (music == null) {
				return;
			}
			music.setLooping(true);
		}
		if (!music.isPlaying()) {
			music.start();
		}
	}

	public static void pause() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	public static void release() {
		if (music != null) {
			music.release();
			music = null;
		}
	}
}
