/*
 * Sets up process-wide image loading when the app starts. It creates the app folder if it is
 * missing and uses that folder as the image disc cache. It then configures the shared ImageLoader
 * singleton that activities such as QRCodeActivity use to show event logos.
 */
package com.app.meetsfeed;

import android.app.Application;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class MyApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        File rootDir = new File(MeetsfeedConfig.app_folder_path);
        // mkdir creates only the last folder, so the parent path must already exist.
        if (!rootDir.exists()) rootDir.mkdir();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCache(new LimitedAgeDiscCache(rootDir, 3600))
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(this, 10 * 1000, 20 * 1000))
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
