/*
 * Downloads a URL to a file path through RangeDownloadManager, skipping the network when the file
 * already exists and dropping requests for a URL already in flight. downloadingUrls holds the
 * in-flight URLs; a URL is added before its download starts and removed by the completion or
 * failure callback, which then forwards the result.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.RangeDownloadManager;
import com.valretix.common.utils.AdLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 广告資源下載管理
 * 
 */
@SuppressWarnings("all")
public class CacheDownloadManager {

	private static final String TAG = "ValretixAds_CacheDownloadManager";

	/**
	 * CacheDownloadManager的瞬时
	 */
	private static CacheDownloadManager instance;
	
	/**
	 * URLs with a download in progress, created on first use; a URL leaves it when its download
	 * completes or fails.
	 */
	private Set<String> downloadingUrls;

	/**
	 * CacheDownloadManager的无参构造方法
	 */
	private CacheDownloadManager() {

	}

	/**
	 * 获得CacheDownloadManager瞬时实例
	 * 
	 * @return CacheDownloadManager 缓存下载类的瞬时变量
	 */
	public static CacheDownloadManager getInstance() {
		// Creates the instance on first call under a class lock, checking again inside the lock so
		// concurrent first callers build only one.
		if (instance == null) {
			synchronized (CacheDownloadManager.class) {
				if (instance == null) {
					instance = new CacheDownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始下载文件
	 * 
	 * @param url
	 * @param filePath
	 * @param listener
	 */
	@SuppressLint("LongLogTag")
    public void download(final String url, final String filePath, final DownloadListener listener) {
		// An empty URL is reported as a failure and nothing is downloaded.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onDownloadFailed("url not be null");
			}
			return;
		}
		File file = new File(filePath);
		if(downloadingUrls == null){
			downloadingUrls = new HashSet<String>();
		}
		/**
		 * 判断是否是下载过的
		 */
		if (!downloadingUrls.contains(url)) {
			AdLogger.d(TAG, "url set contain url-->" + url);
			downloadingUrls.add(url);
			// An existing file completes at once, and the URL is removed again so a later request
			// is checked afresh.
			if (file.exists()) {
				AdLogger.d(TAG, "file has been exist");
				downloadingUrls.remove(url);
				if (listener != null) {
					listener.onDownloadCompleted();
				}
			} else {

				AdLogger.d(TAG, "url set contain url start download-->" + url);
				
				RangeDownloadManager.getInstance().rangeDownload(url, filePath, new DownloadListener() {

					@Override
					public void onDownloadProcess(double percent, long sizeByte) {
						if(listener != null){
							listener.onDownloadProcess(percent, sizeByte);
						}
					}

					@Override
					public void onDownloadCompleted() {
						// The URL is freed before the listener runs, so a listener that asks for
						// the same URL again is not dropped.
						if(downloadingUrls != null){
							downloadingUrls.remove(url);
						}
						if (listener != null) {
							listener.onDownloadCompleted();
						}
					}

					@Override
					public void onDownloadFailed(String failedMsg) {
						if(downloadingUrls != null){
							AdLogger.d(TAG,"remove url-->" + url);
							downloadingUrls.remove(url);
						}
						if (listener != null) {
							listener.onDownloadFailed(failedMsg);
						}
					}

					@Override
					public void onDownloadStarted() {
						if(listener != null){
							listener.onDownloadStarted();
						}
					}
					
				});
			}
		} else {
			AdLogger.d(TAG, "url set has url-->" + url);
		}
	}
}
