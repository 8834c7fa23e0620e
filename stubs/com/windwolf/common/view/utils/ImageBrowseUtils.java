// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// swipeable pages of images inside a given LinearLayout, with a button that calls the navigation listener.
package com.windwolf.common.view.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageBrowseUtils {
	private final Context context;
	private final LinearLayout layout;
	private View.OnClickListener navigationListener;

	public ImageBrowseUtils(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void setNavigationListener(View.OnClickListener listener) {
		this.navigationListener = listener;
	}

	/**
	 * Fills the layout with one page per image. Type "1": the enter button is on the last page
	 * only; any other type puts it on every page (to skip the rest).
	 */
	public void setData(final String type, final int[] images) {
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout page = new FrameLayout(context);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageResource(images[position]);
				page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				if (!"1".equals(type) || position == images.length - 1) {
					Button enter = new Button(context);
					enter.setText("1".equals(type) ? "Start" : "Skip");
					enter.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (navigationListener != null) {
								navigationListener.onClick(v);
							}
						}
					});
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					lp.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
					page.addView(enter, lp);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		layout.removeAllViews();
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
