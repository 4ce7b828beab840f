/*
 * Keeps references to a tab bar and a ViewPager2 inside one CoordinatorLayout. The constructor
 * only stores them; linking the tabs to the pages is left to the code that uses the binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/////
//binding for a tab layout with a view pager.
/////
public final class TabPagerBinding implements ViewBinding {
	@NonNull
	public final CoordinatorLayout rootLayout;

	@NonNull
	public final TabLayout tabLayout;

	@NonNull
	public final ViewPager2 viewPager;

	public TabPagerBinding(@NonNull CoordinatorLayout rootLayout,
			@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
		this.rootLayout = rootLayout;
		this.tabLayout = tabLayout;
		this.viewPager = viewPager;
	}

	@Override
	@NonNull
	public View getRoot() {
		// This outer CoordinatorLayout is the view that callers attach.
		return rootLayout;
	}
}
