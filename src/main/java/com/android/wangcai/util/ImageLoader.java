/*
 * A single process-wide loader with three download threads and an LRU memory cache. displayUrl
 * shows a cached bitmap at once. Otherwise it shows the default, records in pendingUrls the url
 * the view now waits for, and queues a LoadTask. The task downloads and caches the image, then
 * sets it on the main thread only if the view still waits for that url.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先显示默认图，后台下载网络图片，下载完成后显示在ImageView上；下载过的图片缓存在内存中。
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView当前要显示的url。ImageView自己的tag被调用方占用，所以不用tag */
	private final Map<ImageView, String> pendingUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader() {
		// Measured in bitmap bytes by sizeOf: a 64 MB heap gives a cache limit of 8 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		// Runs under the class lock, so two first calls create only one instance.
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 显示url对应的网络图片，加载完成前(或失败时)显示defaultRes。
	 * 最后一个参数各调用方传法不一(只有银行图标传true)，加载方式相同。
	 */
	public void displayUrl(String url, ImageView imageView, int defaultRes, boolean flag) {
		if (TextUtils.isEmpty(url)) {
			pendingUrls.remove(imageView);
			imageView.setImageResource(defaultRes);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			pendingUrls.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// Set before queueing, so a reused view never keeps showing its previous bitmap while the
		// new one loads.
		imageView.setImageResource(defaultRes);
		pendingUrls.put(imageView, url);
		executor.execute(new LoadTask(url, imageView));
	}

	/**
	 * 银行图标：本地的bank_<银行id>图片，没有这张图时显示defaultRes
	 */
	public void displayBank(Context context, String bankId, ImageView imageView, int defaultRes) {
		// Clearing the entry makes a download still running for this view skip setting its bitmap
		// over the bank icon.
		pendingUrls.remove(imageView);
		int resId = ResourceIds.getDrawableId(context, "bank_" + bankId);
		imageView.setImageResource(resId != -1 ? resId : defaultRes);
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "load " + url + " error:" + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private class LoadTask implements Runnable {
		final String url;
		final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			final Bitmap bitmap = download(url);
			if (bitmap == null) {
				// A failed download is not cached, so the next display of that url tries again;
				// the view keeps its default image.
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 列表项复用时ImageView可能已换成别的url，只显示它仍在等的图片
					if (url.equals(pendingUrls.get(imageView))) {
						pendingUrls.remove(imageView);
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

}
