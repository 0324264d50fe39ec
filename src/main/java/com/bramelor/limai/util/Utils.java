package com.bramelor.limai.util;

import com.bramelor.limai.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the app's adapters: image options and time formatting.
 */
public class Utils {

	private static DisplayImageOptions opt;

	/**
	 * The options every list image is shown with: a placeholder while loading, for an empty URL
	 * and on failure, cached in memory and on disk.
	 */
	public static DisplayImageOptions getOpt() {
		// Built once on first use; later calls return the same options.
		if (opt == null) {
			opt = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return opt;
	}

	/**
	 * A time in seconds since 1970, as "yyyy-MM-dd".
	 */
	public static String simpleFormatDataTime(String seconds) {
		return simpleFormatDataTime(seconds, "yyyy-MM-dd");
	}

	/**
	 * A time in seconds since 1970, in the given pattern.
	 */
	public static String simpleFormatDataTime(String seconds, String pattern) {
		// Date takes milliseconds, hence the factor of 1000. Spaces around the number are trimmed;
		// anything else non-numeric throws NumberFormatException. The device's default time zone
		// applies.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
	}

	/**
	 * Splits a length in seconds into "hours", "minutes" and "seconds".
	 */
	public static Map<String, String> formatDuring(long seconds) {
		// Example: 3725 seconds gives hours "1", minutes "2", seconds "5". Nothing is zero-padded,
		// and hours are not capped at 24.
		Map<String, String> map = new HashMap<String, String>();
		map.put("hours", String.valueOf(seconds / 3600));
		map.put("minutes", String.valueOf(seconds % 3600 / 60));
		map.put("seconds", String.valueOf(seconds % 60));
		return map;
	}
}
