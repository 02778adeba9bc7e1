/*
 * Builds the display options and listener used with Universal Image Loader, and turns image names
 * into full URLs by prefixing base paths from APICallAddress.
 */
package com.app.meetsfeed.util;

import com.app.meetsfeed.R;
import com.app.meetsfeed.api.APICallAddress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Utils for Universal Imageloader
 * 
 */
public class ImageUtils {
	
	public static DisplayImageOptions blank_options;
	public static DisplayImageOptions options;

	public static DisplayImageOptions getImageloaderOption() {
		// Built on the first call and cached in the static field. The loading, empty-URI and
		// failure cases all show the same placeholder drawable, and memory and disk caching are
		// on.
		if (options == null) {
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.event_sample)
	                .showImageForEmptyUri(R.drawable.event_sample).showImageOnFail(R.drawable.event_sample)
	                .considerExifParams(true).cacheInMemory(true)
	                .cacheOnDisc(true).build();
		}
		return options;
	}

	public static ImageLoadingListener getImageLoadingListener() {

        // Each call returns a new listener instance.
        return new AnimateFirstDisplayListener();
	}

	public static String getImageUrl(String image_name) {
		return APICallAddress.imagePath + image_name;
	}
	public static String getOrganizerImageUrl(String image_name) {
		return APICallAddress.organizerImagePath + image_name;
	}
}
