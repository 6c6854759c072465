/*
 * Shows a pager of text pages built from the string arrays page_titles and page_texts. onCreate
 * sets the layout, installs a fade transformer and swaps the pager's private scroller by
 * reflection to slow page changes. It then sets a PageAdapter that inflates one page layout per
 * title.
 */
package com.velnetor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import ui.pager.DurationScaleScroller;
import ui.pager.FadePageTransformer;

public class MainActivity extends Activity {
	public ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		pager = (ViewPager) findViewById(R.id.vertical_view_pager);
		pager.setPageTransformer(true, new FadePageTransformer());
		// the pager has no setter for its scroller: slow its page changes down twice
		DurationScaleScroller scroller = new DurationScaleScroller(this, new DecelerateInterpolator());
		scroller.scaler = 2;
		try {
			// mScroller is a private ViewPager field; if the lookup or set throws, the catch only
			// prints it and the pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(pager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both arrays are read at the same position, but getCount uses titles alone, so texts
		// needs at least as many entries as titles.
		pager.setAdapter(new PageAdapter(getResources().getStringArray(R.array.page_titles),
				getResources().getStringArray(R.array.page_texts)));
	}

	public class PageAdapter extends PagerAdapter {
		public String[] titles;
		public String[] texts;

		public PageAdapter(String[] titles, String[] texts) {
			this.titles = titles;
			this.texts = texts;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.page, container, false);
			((TextView) page.findViewById(R.id.title)).setText(titles[position]);
			((TextView) page.findViewById(R.id.text)).setText(texts[position]);
			// The adapter adds the page to the container itself; destroyItem removes the same
			// view, and isViewFromObject matches by identity because the view is returned as its
			// own key.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			return view == page;
		}
	}
}
