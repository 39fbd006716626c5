/*
 * Feeds a ViewPager from a caller-supplied list of prebuilt page views, adding and removing them
 * as the pager asks. When the third page is created inside a StartActivity host, tapping that
 * page's layout opens LoginActivity and closes the host.
 */
package com.zennetra.yy.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennetra.yy.R;
import com.zennetra.yy.activity.LoginActivity;

import java.util.ArrayList;

public class AnimationViewPageAdapter extends PagerAdapter {

	/**
	 * The caller owns this list, and positions index straight into it, so the page count is its
	 * size.
	 */
	private ArrayList<View> views;
	private Activity activity;
	private RelativeLayout pagethreeRelativeLayout;

	public AnimationViewPageAdapter(ArrayList<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		// A null list yields an empty pager instead of a crash.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// Index 2 is the third page, and the listener is attached again each time that page is
		// re-instantiated.
		if (position == 2) {
			// This relies on the host's toString containing its class name.
			if (activity.toString().contains("StartActivity")) {
				pagethreeRelativeLayout = (RelativeLayout) container.findViewById(R.id.boot_animation_page_three_rl);
				pagethreeRelativeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity,LoginActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			}
		}
		return views.get(position);
	}
}
