/*
 * Builds album art content URIs from album ids and formats millisecond durations as clock text for
 * display.
 */
package com.pelnotra.mediaplayer.helper;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

/**
 * Formatting and album art helpers shared by the song lists and the folder browser.
 */
public class Utilities {

	public static String getAlbumArt(Long albumId, Context context) {
		try {
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			// A null albumId fails on unboxing, and that exception, like any other, yields an
			// empty string.
			return ContentUris.withAppendedId(sArtworkUri, albumId).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	public static String getDuration(long mSec) {
		if (mSec < 0) {
			return "0";
		}
		long minute = TimeUnit.MILLISECONDS.toMinutes(mSec);
		// Subtracting the whole minutes keeps the seconds between 0 and 59.
		long remainingSecs = mSec - (TimeUnit.MINUTES.toMillis(minute));
		long second = TimeUnit.MILLISECONDS.toSeconds(remainingSecs);

		StringBuilder mFormatBuilder = new StringBuilder(6);

		// Otherwise we have a valid duration. Build it.
		if (minute >= 60) {
			long hour = minute / 60;
			minute = minute % 60;
			if (hour < 10){
				mFormatBuilder.append("0" + hour);
			}else{
				mFormatBuilder.append(hour);
			}

			mFormatBuilder.append(":");
		}

		if (minute < 10){
			mFormatBuilder.append("0" + minute);
		}else{
			mFormatBuilder.append(minute);
		}

		mFormatBuilder.append(":");
		if (second < 10){
			mFormatBuilder.append("0" + second);
		}else{
			mFormatBuilder.append(second);
		}

		return mFormatBuilder.toString();
	}
}
