/*
 * Pages a fixed list of image views: each one is added to the pager when asked for, and the image
 * whose URL is stored in its tag is loaded into it.
 */
package com.android.wangcai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.wangcai.R;
import com.android.wangcai.util.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends SimplePagerAdapter {

	public ImagePagerAdapter(List<View> data) {
		super(data);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page must be an ImageView whose tag is a String, or the casts fail. The view itself
		// is returned as the page key.
		ImageView image = (ImageView) getPages().get(position);
		container.addView(image);

		// the image URL is carried in the view's tag
		ImageLoader loader = ImageLoader.getInstance(container.getContext());
		String url = (String) image.getTag();
		loader.displayUrl(url, image, R.drawable.ic_launcher, false);

		return image;
	}

}
