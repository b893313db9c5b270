/*
 * Caches ad creatives on disk before they are shown, keeping one queue per ad type. startDownload
 * stores the caller's listener in listenerMap, makes sure a main-looper Handler exists and queues
 * the ad; queueAd then posts a message, and handling it takes the head of the matching queue and
 * starts its download. Video ads fetch a video file and a companion HTML file, interstitial ads
 * their first image plus icon and border, and native ads an icon and every image, all through
 * CacheDownloadManager into per-type directories. Inner listeners re-check the files on disk and
 * hand one result to the caller's listener by removing it from listenerMap; a failure also posts a
 * message for the next queued video or interstitial.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxImageFiles;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ScreenUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Adx资源缓存管理者
 * 
 */
public class AdCacheManager {

	private static final String TAG = "ValretixAds_AdxCacheManager";
	
	/**
	 * AdCacheManager瞬时实例
	 */
	private static AdCacheManager instance;

	private AdCacheManager() {
		// The map is wrapped by Collections.synchronizedMap, so each single get, put or remove is
		// atomic; the atomic remove is what lets each ad's result be delivered once.
		listenerMap = Collections.synchronizedMap(new HashMap<AdInfo, DownloadListener>());
	}

	/**
	 * handler 事件消息内容(视频)
	 */
	private static final int DOWNLOAD_VIDEO_NEXTONE = 1;
	/**
	 * handler 事件消息内容(插屏)
	 */
	private static final int DOWNLOAD_INTERSTITIAL_NEXTONE = 2;
	/**
	 * handler 事件消息内容(原生)
	 */
	private static final int DOWNLOAD_NATIVE_NEXTONE = 3;
	
	/**
	 * 广告素材下载回调s
	 */
	private Map<AdInfo, DownloadListener> listenerMap;

	/**
	 * 获取instance
	 * 
	 * @return AdCacheManager
	 */
	public static synchronized AdCacheManager getInstance() {
		// Lazily creates the single instance; the method is synchronized, so concurrent first
		// calls still build only one.
		if (instance == null) {
			instance = new AdCacheManager();
		}
		return instance;
	}

	/**
	 * 广告缓存队列
	 */
	private HashMap<String, AdInfo> nativeAdInfoCache = new HashMap<String, AdInfo>();
	
	/**
	 * 缓存视频广告队列
	 */
	private LinkedList<AdInfo> videoQueue = new LinkedList<AdInfo>();

	/**
	 * 缓存插屏广告队列
	 */
	private LinkedList<AdInfo> interstitialQueue = new LinkedList<AdInfo>();
	
	/**
	 * 缓存原生广告队列
	 * */
	private LinkedList<AdInfo> nativeQueue = new LinkedList<AdInfo>();
	
	/**
	 * 当前正在缓存的视频素材信息
	 */
	private AdInfo currentVideoAd;
	
	/**
	 * 当前正在缓存的插屏素材信息
	 */
	private AdInfo currentInterstitialAd;
	
	/**
	 * Context
	 */
	private Context context;
	
	/**
	 * 缓存管理Handler
	 */
	private Handler handler;
	
	/**
	 * Ad type codes compared with AdInfo.getpAdType(): 1 for video and 2 for interstitial, while
	 * native ads are matched by the literal 5 in queueAd and downloadImage.
	 */
	private final int videoType = 1;
	
	private final int interstitialType = 2;
	
	private final int nativeType = 3;
	
	private void initHandler() {
		// Created once and bound to the main looper, so dequeuing and the start of each download
		// run on the main thread whichever thread called startDownload.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
					case DOWNLOAD_VIDEO_NEXTONE:
						AdLogger.i(TAG, "DOWNLOAD_VIDEO_NEXTONE: " +videoQueue.size());
						// One message takes at most one ad. An empty queue makes the message do
						// nothing, which happens when a failure callback has posted a message for
						// an ad that an earlier message already took.
						if (videoQueue.size() > 0) {
						    // currentVideoAd is set when the download starts, so
						    // getVideoAdInfoCache returns this ad before its files are finished.
						    currentVideoAd = videoQueue.getFirst();
						    videoQueue.removeFirst();
						    downloadVideoAd(currentVideoAd);
						}
						break;

					case DOWNLOAD_INTERSTITIAL_NEXTONE:
						AdLogger.i(TAG, "DOWNLOAD_INTERSTITIAL_NEXTONE: " +interstitialQueue.size());
						if (interstitialQueue.size() > 0) {
							currentInterstitialAd = interstitialQueue.getFirst();
							interstitialQueue.removeFirst();
							downloadInterstitialAd(currentInterstitialAd);
						}
						break;
					case DOWNLOAD_NATIVE_NEXTONE:
						AdLogger.i(TAG, "DOWNLOAD_NATIVE_NEXTONE: " +nativeQueue.size());
						if(nativeQueue.size() > 0){
							AdInfo adInfo = nativeQueue.getFirst();
							// The native ad is recorded under its block id before its images
							// download; a later ad with the same block id replaces it.
							nativeAdInfoCache.put(adInfo.getpBlockId(), adInfo);
							nativeQueue.removeFirst();
							downloadNativeAd(adInfo);
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}
	
	/**
	 * 添加到下载队列中
	 * @param adInfo
	 */
	private void queueAd(final AdInfo adInfo) {
        // Each added ad gets its own message, so several downloads of one type can run at once
        // rather than waiting for the previous one. Any type other than 1, 2 or 5 is neither
        // queued nor answered, and its listener stays in listenerMap.
        switch (adInfo.getpAdType()) {
        case videoType:
            videoQueue.add(adInfo);
            Message msg = new Message();
            msg.what = DOWNLOAD_VIDEO_NEXTONE;
            handler.sendMessage(msg);
            break;
        case interstitialType:
            interstitialQueue.add(adInfo);
            Message msg2 = new Message();
            msg2.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
            handler.sendMessage(msg2);
            break;
		case 5:
			nativeQueue.add(adInfo);
			Message msg3 = new Message();
			msg3.what = DOWNLOAD_NATIVE_NEXTONE;
			handler.sendMessage(msg3);
			break;
        default:
            break;
        }
	}

	/**
	 * 下载视频和对应Html
	 * @param info
	 * @param listener
	 */
	@SuppressLint("LongLogTag")
    private void downloadVideoAndHtml(final AdInfo info, final DownloadListener listener) {
		if (TextUtils.isEmpty(info.getExtraInfo().getVideoUrl()) || TextUtils.isEmpty(info.getExtraInfo().getHtmlUrl())) {
			if(listener != null){
				listener.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
			}
			return;
		}
		String videoName = null;
		try {
			// The file name is the text after the last slash: a URL ending in /media/clip.mp4
			// gives clip.mp4, and a URL with no slash is used whole because lastIndexOf returns
			// -1.
			videoName = info.getExtraInfo().getVideoUrl().substring(info.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
		} catch (Exception e1) {
			e1.printStackTrace();
			AdLogger.e(TAG, "iconurl must not be null");
			if (listener != null) {
				listener.onDownloadFailed("iconurl must not be null");
			}
			return;
		}
		/**
		 * 下载视频任务
		 */
		boolean isSuccess = false;
	
		// A video already on disk counts as done; otherwise the download's completion reaches
		// listener, which re-checks both files.
		if (isVideoFileExist(videoName)) {
			isSuccess = true;
		} else {
			/**
			 * 开始下载视频
			 */
			String filePath = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName;
			CacheDownloadManager.getInstance().download(info.getExtraInfo().getVideoUrl(), filePath, listener);
		}
		// Report code 03 is sent once per attempt, whether or not the video needed downloading.
		AdxReportHelper.report(info, "03");
		/**
		 * 下载HTML任务
		 */
		if (!TextUtils.isEmpty(info.getExtraInfo().getHtmlUrl())) {
			// Only a .zip HTML URL is stored as a file; for any other HTML URL the video alone
			// decides completion.
			if (info.getExtraInfo().getHtmlUrl().endsWith(".zip")) {
				String htmlName = null;
				try {
					htmlName = info.getExtraInfo().getHtmlUrl()
							.substring(info.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
				} catch (Exception e) {
					e.printStackTrace();
					AdLogger.e(TAG, "htmlName must not be null");
					if (listener != null) {
						listener.onDownloadFailed("htmlName must not be null");
					}
					return;
				}
				// If the HTML exists but the video is still downloading, nothing is reported here;
				// the video download's completion delivers the result.
				if (isHtmlFileExist(htmlName)) {
					if (isSuccess) {
						if(listener != null){
							listener.onDownloadCompleted();
						}
						return;
					}
				} else {
					/**
					 * 开始下载HTML
					 */
					String filePath = ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName;
					CacheDownloadManager.getInstance().download(info.getExtraInfo().getHtmlUrl(), filePath, listener);
				}
			} else {
				// With no HTML file to fetch, completion is reported now only when the video was
				// already cached; otherwise the video download reports it.
				if (isSuccess) {
					if(listener != null){
						listener.onDownloadCompleted();
					}
					return;
				}
			}
		} else {
			AdLogger.e(TAG, "htmlUrl must not be null");
			if (listener != null) {
				listener.onDownloadFailed("htmlUrl must not be null");
			}
			return;
		}
	}
	
	/**
	 * 下载图片
	 */
	private void downloadImage(final String url, final String fileName, final int type, final DownloadListener listener) {
        // An empty URL is reported as a failure and not passed to the download manager.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onDownloadFailed("IMAGE_URL_ERROR");
            }
            return;
        }
        // 插屏素材
        if (type == interstitialType) {
        	// Files go to the interstitial directory for type 2 and the native directory for type
        	// 5; any other type starts nothing and never calls listener.
        	String filePath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName;
        	CacheDownloadManager.getInstance().download(url, filePath, listener);
        } else if(type == 5){
        	String filePath = ValretixAdsConfig.AD_NATIVE_ROOT_PATH + fileName;
        	CacheDownloadManager.getInstance().download(url, filePath, listener);
		}
	}

	/**
	 * 视频文件是否存在
	 * @param videoFileName
	 */
	private boolean isVideoFileExist(String videoFileName) {
		// An empty name never matches, so a video URL ending in a slash, which yields an empty
		// name, counts as absent.
		if (TextUtils.isEmpty(videoFileName)) {
			return false;
		}
		File file = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoFileName);
		return file.exists();
	}

	/**
	 * HTML文件是否存在
	 * 
	 * @param htmlFileName
	 */
	private boolean isHtmlFileExist(String htmlFileName) {
		if (TextUtils.isEmpty(htmlFileName)) {
			return false;
		}
		File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlFileName);
		return file.exists();
	}

	/**
	 * 下载视频Ad素材
	 * 
	 * @param info
	 */
	private void downloadVideoAd(final AdInfo info) {
		// The inner listener can be called several times: once per file download and once directly
		// from downloadVideoAndHtml, so it decides from the files on disk, not from which call
		// arrived.
		downloadVideoAndHtml(info, new DownloadListener() {
			
			@Override
			public void onDownloadCompleted() {
				String downloadVideoUrl = info.getExtraInfo().getVideoUrl();
				String downloadHtmlUrl = info.getExtraInfo().getHtmlUrl();
				String videoFileName = null;
				try {
					videoFileName = info.getExtraInfo().getVideoUrl()
							.substring(info.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (TextUtils.isEmpty(downloadVideoUrl) || TextUtils.isEmpty(downloadHtmlUrl)) {
					return;
				}
				// get rather than remove: the listener stays in the map until both files are
				// confirmed, so a completion covering only one file leaves it for the next call.
				DownloadListener downloadListener = listenerMap.get(info);
				
				// Every completion, whether from the video or the HTML download, re-checks both
				// files, so the outer listener fires only when everything is present. It is taken
				// out of the map when it fires, so it fires once.
				if (isVideoFileExist(videoFileName)) {
					if (!TextUtils.isEmpty(info.getExtraInfo().getHtmlUrl())) {
						if (info.getExtraInfo().getHtmlUrl().endsWith("zip")) {
							try {
								String htmlFileName = info.getExtraInfo().getHtmlUrl()
										.substring(info.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
								if (isVideoFileExist(videoFileName) && isHtmlFileExist(htmlFileName)) {
									AdxReportHelper.report(info, "04");
									// remove returns null when the result was already delivered or
									// the caller passed a null listener, so downloadListener is
									// only called when remove returned a listener.
									if(listenerMap.remove(info) != null){
										downloadListener.onDownloadCompleted();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (isVideoFileExist(videoFileName)) {
								AdxReportHelper.report(info, "04");
								if(listenerMap.remove(info) != null){
									downloadListener.onDownloadCompleted();
								}
							}
						}
					} else {
						// An empty HTML URL at completion time is reported as a failure.
						if(listenerMap.remove(info) != null){
							downloadListener.onDownloadFailed("AdInfo HtmlUrl is empty");
						}
					}
				}
				
			}
			
			@Override
			public void onDownloadFailed(String msg) {
				// The caller gets the failure, and the next queued video, if any, is started.
				DownloadListener downloadListener = listenerMap.remove(info);
				if (downloadListener != null) {
					downloadListener.onDownloadFailed("onDownloadFailed");
				}
				// Only a failure moves the video queue on here; after a success the next queued ad
				// is started by the message queueAd posted for it.
				if(videoQueue.size() < 1){
					return;
				}else{
					Message msg2 = new Message();
					msg2.what = DOWNLOAD_VIDEO_NEXTONE;
					handler.sendMessage(msg2);
				}				
			}
			
			@Override
			public void onDownloadProcess(double percent, long sizeByte) {}
			
			@Override
			public void onDownloadStarted() {}
			
		});
	}

	/**
	 * 下载插屏图片素材
	 * 
	 * @param info
	 */
	private void downloadInterstitialImage(AdInfo info, DownloadListener listener) {
		// At least one image URL is required, and only the first is used.
		if (info.getExtraInfo().getImgUrls() == null || info.getExtraInfo().getImgUrls().size() < 1) {
			if (listener != null) {
				listener.onDownloadFailed("AdInfo imgUrl is empty");
			}
			return;
		}

		String imageUrl = info.getExtraInfo().getImgUrls().get(0);
		if (TextUtils.isEmpty(imageUrl)) {
			if (listener != null) {
				listener.onDownloadFailed("imageUrl is empty");
			}
			return;
		}
		String fileName = null;
		try {
			// If no file name can be derived, the method returns without calling listener, and the
			// caller's listener stays in listenerMap.
			fileName = IdsUtil.getFileAllNameByUrl(imageUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		/**
		 * 下载icon文件
		 */
		downloadIcon(info);
		// Together with the icon download above, this runs with no listener, so the ad's result
		// never waits for icon or border.
		downloadBorder(info);
		AdxReportHelper.report(info, "03");
		// An image that AdxImageFiles reports present is checked against the screen orientation
		// before success; a missing one is downloaded, and its completion reaches listener without
		// this check.
		if (AdxImageFiles.isImageFileExist(fileName)) {
			if(!TextUtils.isEmpty(fileName)){
				String filePath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName;
				File file = new File(filePath);
				if (!file.exists()) {
					AdLogger.e(TAG, "interstitial image file is not exists");
					return;
				}
				// Index 0 is used as the width and index 1 as the height; the orientation test
				// below reads the application context stored by startDownload.
				int[] imgSize = BitmapUtil.getImageDimenByPathName(filePath);
				/* 图片宽度 */
				int imgWidth = imgSize[0];
				/* 图片高度 */
				int imgHeight = imgSize[1];
				/* 横竖屏时区别判断宽高比 */
				if (ScreenUtils.isPortrait(context)) {
					AdLogger.d(TAG, "isPortrait true");
					// Portrait accepts width/height up to 1.5: a 1080×1920 image gives 0.5625 and
					// passes, while a 1920×1080 image gives about 1.78 and fails.
					double scale = imgWidth / (double) imgHeight;
					if (scale > 3 / 2.00) {
						AdLogger.e(TAG, "AdxInterstitialView imgWidth/imgHeight > 1.5");
						if (listener != null) {
							listener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight > 1.5");
						}
						return;
					}
				} else {
					AdLogger.d(TAG, "isPortrait false");
					double scale = imgWidth / (double) imgHeight;
					// Landscape needs at least 1.5: 1920×1080 gives about 1.78 and passes, while a
					// 1200×1000 image gives 1.2 and fails.
					if (scale < 3 / 2.00) {
						AdLogger.e(TAG, "AdxInterstitialView imgWidth/imgHeight <1.5");
						if (listener != null) {
							listener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight < 1.5");
						}
						return;
					}
				}
				AdLogger.d(TAG, "scale-->" + imgWidth / (double) imgHeight);
				if(listener != null){
					listener.onDownloadCompleted();
				}
			}else{
				if(listener != null){
					listener.onDownloadFailed("IMAGE_URL_ERROR");
				}
			}
		} else {
			downloadImage(imageUrl, fileName, info.getpAdType(), listener);
		}
	}

	/**
	 * 下载插屏Ad素材
	 * @param info
	 */
	private void downloadInterstitialAd(final AdInfo info) {

		downloadInterstitialImage(info, new DownloadListener() {
			
			@Override
			public void onDownloadCompleted() {
				// Re-derives the first image's file name and confirms the file before reporting
				// code 04 and handing the result to the caller once through remove.
				String interstitialImgUrl = info.getExtraInfo().getImgUrls().get(0);
				String imageFileName = null;
				try {
					imageFileName = IdsUtil.getFileAllNameByUrl(interstitialImgUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (TextUtils.isEmpty(interstitialImgUrl) || !AdxImageFiles.isImageFileExist(imageFileName)) {
					return;
				}
				/**
				 * 如果已经有缓存的,直接回调可播放
				 */
				AdxReportHelper.report(info, "04");
				DownloadListener downloadListener = listenerMap.remove(info);
				if(downloadListener != null){
					downloadListener.onDownloadCompleted();
				}
			}
			
			@Override
			public void onDownloadFailed(String msg) {
				DownloadListener downloadListener = listenerMap.remove(info);
				if (downloadListener != null) {
					downloadListener.onDownloadFailed("onDownloadFailed");
				}
				// As with video, only a failure posts the next interstitial message.
				if(interstitialQueue.size() < 1){
					return;
				}else{
					Message msg2 = new Message();
					msg2.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
					handler.sendMessage(msg2);
				}				
			}
			
			@Override
			public void onDownloadProcess(double percent, long sizeByte) {}
			
			@Override
			public void onDownloadStarted() {}
			
		});
	}
	
	/**
	 * 下载原生Ad图片素材
	 * @param info
	 */
	private void downloadNativeImages(AdInfo info, DownloadListener listener){
		// Native ads need a non-empty image list; the icon and every image are fetched.
		if (info.getExtraInfo().getImgUrls() == null || info.getExtraInfo().getImgUrls().size() < 1) {
			if (listener != null) {
				listener.onDownloadFailed("AdInfo imgUrl is empty");
			}
			return;
		}
		// Here report code 03 also carries the block id.
		AdxReportHelper.report(info,info.getpBlockId(), "03");
		String iconUrl = info.getBasicInfo().getIconUrl();
		// An empty icon URL fails the ad at once, yet the images below are still downloaded into
		// the cache.
		if(TextUtils.isEmpty(iconUrl)){
			if(listener != null){
				listener.onDownloadFailed("iconUrl is empty");
			}
		}else{
			String iconFileName = IdsUtil.getFileAllNameByUrl(iconUrl);
			// The inner listener is called once for the icon and once for each image; the caller's
			// listener is taken out of the map at its first result, so it hears one.
			downloadImage(iconUrl, iconFileName, info.getpAdType(),new DownloadListener() {
				
				@Override
				public void onDownloadStarted() {}
				
				@Override
				public void onDownloadProcess(double percent, long sizeByte) {}
				
				@Override
				public void onDownloadFailed(String msg) {
					if (listener != null){
						listener.onDownloadFailed(msg);
					}
				}
				
				@Override
				public void onDownloadCompleted() {
					if (listener != null){
						listener.onDownloadCompleted();
					}
				}
			});
		}
		// An image URL whose file name cannot be derived or is empty is skipped with no callback.
		for (String imageUrl : info.getExtraInfo().getImgUrls()) {

			String fileName = null;
			try {
				fileName = IdsUtil.getFileAllNameByUrl(imageUrl);
			} catch (Exception e1) {
				e1.printStackTrace();
				continue;
			}
			if(!TextUtils.isEmpty(fileName)){
				downloadImage(imageUrl, fileName, info.getpAdType(),new DownloadListener() {
					
					@Override
					public void onDownloadStarted() {}
					
					@Override
					public void onDownloadProcess(double percent, long sizeByte) {}
					
					@Override
					public void onDownloadFailed(String msg) {
						if (listener != null){
							listener.onDownloadFailed(msg);
						}
					}
					
					@Override
					public void onDownloadCompleted() {
						if (listener != null){
							listener.onDownloadCompleted();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Fetches the icon only when AdxImageFiles does not already report it, and reports the result
	 * to no one.
	 */
	private void downloadIcon(AdInfo info) {
		if (!TextUtils.isEmpty(info.getBasicInfo().getIconUrl())) {
			String iconFileName = null;
			try {
				iconFileName = IdsUtil.getFileAllNameByUrl(info.getBasicInfo().getIconUrl());
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (!AdxImageFiles.isImageFileExist(iconFileName)) {
				AdLogger.d(TAG, "icon download url: " + info.getBasicInfo().getIconUrl());
				downloadImage(info.getBasicInfo().getIconUrl(), iconFileName, info.getpAdType(),null);
			}
		}
	}
	
	/**
	 * Only a border value starting with http is treated as a URL; any other value is left alone.
	 */
	private void downloadBorder(AdInfo info) {
		if (!TextUtils.isEmpty(info.getExtraInfo().getBorder())
				&& info.getExtraInfo().getBorder().startsWith("http")) {
			AdLogger.d(TAG, "border download url: " + info.getExtraInfo().getBorder());
			String fileName = null;
			try {
				fileName = IdsUtil.getFileAllNameByUrl(info.getExtraInfo().getBorder());
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (!AdxImageFiles.isImageFileExist(fileName)) {
				downloadImage(info.getExtraInfo().getBorder(), fileName, info.getpAdType(),null);
			}
		}
	}
	
	/**
	 * 下载原生Ad素材
	 * @param info
	 */
	private void downloadNativeAd(AdInfo info) {
		downloadNativeImages(info, new DownloadListener() {
			
			@Override
			public void onDownloadStarted() {}
			
			@Override
			public void onDownloadProcess(double percent, long sizeByte) {}
			
			@Override
			public void onDownloadFailed(String msg) {

				// Delivers the first failure, for example an empty icon URL, and removes the
				// listener so later completions find nothing to call.
				DownloadListener downloadListener = listenerMap.remove(info);
				if (downloadListener != null) {
					downloadListener.onDownloadFailed(msg);
				}
			}
			
			@Override
			public void onDownloadCompleted() {
				// Counts image files present in the native directory; success needs every image
				// plus the icon. With three URLs all on disk, j reaches 3 at the third URL and
				// then the icon is checked; if any image is missing, j stays below count and this
				// call reports nothing.
				List<String> list = info.getExtraInfo().getImgUrls();
				int count = list.size();
				int j = 0;
				for (String url : list) {
					String fileName = IdsUtil.getFileAllNameByUrl(url);
					if(getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH+fileName)){
						j++;
					}
					if (j == count && getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(info.getBasicInfo().getIconUrl()))) {
						DownloadListener downloadListener = listenerMap.remove(info);
						if(downloadListener != null){
							downloadListener.onDownloadCompleted();
						}					
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 原生图片是否存在
	 * @param nativeImageFilePath
	 * */
	public static boolean getImageFileIsExist(String nativeImageFilePath) {
		// Takes a full path, unlike the name-only checks above; an empty path counts as absent.
		if (TextUtils.isEmpty(nativeImageFilePath)) {
			return false;
		}
		File file = new File(nativeImageFilePath);
		return file.exists();
	}

	/**
	 * 清理缓存素材
	 */
	@SuppressLint("LongLogTag")
	public void cleanCache() {
		// Deletes the cached creative files, then creates the video and HTML directories; the HTML
		// directory is created only when the video directory already exists.
		for (String path : new String[]{ValretixAdsConfig.AD_VIDEO_ROOT_PATH, ValretixAdsConfig.AD_HTML_ROOT_PATH,
				ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH, ValretixAdsConfig.AD_NATIVE_ROOT_PATH}) {
			// listFiles returns null for a missing directory, which the loop condition allows;
			// only entries directly inside are deleted, and File.delete fails on a non-empty
			// subdirectory.
			File[] files = new File(path).listFiles();
			for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		}
		File file = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
		if (file.exists()) {
			File file2 = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
			if (!file2.exists()) {
				file2.mkdirs();
			}
		} else {
			file.mkdirs();
		}
	}

	/**
	 * 当前是否存在已经缓存好的插屏广告素材
	 * 
	 * @return 已经缓存好的插屏广告素材
	 */
	public AdInfo getInterstitialAdInfoCache() {
		// Returns the ad last taken off the interstitial queue, set when its download starts, so
		// its files may not be complete yet.
		return currentInterstitialAd;
	}
	/**
	 * 当前是否存在已经缓存好的原生广告素材
	 * 
	 * @return 已经缓存好的原生广告素材
	 */
	public Map<String, AdInfo> getNativeAdInfoCache() {
		// Returns the map itself, not a copy, so callers see later additions and any change they
		// make alters it.
		return nativeAdInfoCache;
	}
	
	/**
	 * 当前是否存在已经缓存好的视频广告素材
	 * 
	 * @return 已经缓存好的视频广告素材
	 */
	public AdInfo getVideoAdInfoCache() {
		// Returns the ad last taken off the video queue, set when its download starts, so its
		// files may not be complete yet.
		return currentVideoAd;
	}

	/**
	 * 启动广告素材下载任务
	 * 
	 * @param context
	 * @param ad
	 */
	public synchronized void startDownload(Context context, AdInfo ad, DownloadListener listener) {
		// Failures found here go straight to listener, which never enters listenerMap.
		if (context == null) {
			if (listener != null) {
				listener.onDownloadFailed("context not be null");
			}
			return;
		}
		if (ad == null) {
			if (listener != null) {
				listener.onDownloadFailed("AdInfos not be null");
			}
			return;
		}
		AdLogger.i(TAG, "startDownload: " + ad);

		// The application context is stored rather than the one passed in; the interstitial
		// orientation check reads it.
		this.context = context.getApplicationContext();
		// The map is keyed by AdInfo, so a second request for an equal ad replaces the earlier
		// listener. Each listener is removed when its result is delivered.
		listenerMap.put(ad, listener);
		// The handler must exist before queueAd, which posts to it.
		initHandler();
		queueAd(ad);
	}
	
}
