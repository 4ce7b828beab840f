/*
 * Builds a tabbed screen of a TabLayout over a ViewPager2 whose pages come from HomePagerAdapter.
 * onCreateView inflates the layout and assembles the binding by hand, so it must run before
 * onViewCreated dereferences binding. The pager then opens on the page index passed in the
 * arguments, and the mediator keeps tabs and pages in sync.
 */
package app.brilenor.embitwallet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import app.brilenor.embitwallet.R
import app.databinding.TabPagerBinding
import app.wallet.ui.HomePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class HomeFragment : Fragment()
{
    private var binding: TabPagerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_tabbed, container, false)
        // Because let is inline, the return inside the inner lambda leaves onCreateView directly.
        // A missing view_pager or tabs falls through to the matching NullPointerException naming
        // that ID, and a root that is not a CoordinatorLayout throws ClassCastException.
        ViewBindings.findChildViewById<TabLayout>(view, R.id.tabs)?.let()
            { tabLayout ->
                ViewBindings.findChildViewById<ViewPager2>(view, R.id.view_pager)?.let()
                    { viewPager ->
                        binding = TabPagerBinding(view as CoordinatorLayout, tabLayout, viewPager)
                        return binding!!.root
                    }
                throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.view_pager)}")
            }
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tabs)}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val adapter = HomePagerAdapter(this@HomeFragment)
        binding!!.viewPager.adapter = adapter

        // getInt yields 0 when "page" is absent, the same value as DEFAULT_PAGE.
        val startingTabIndex = requireArguments().getInt("page")
        // false jumps straight to the page with no smooth-scroll animation.
        binding!!.viewPager.setCurrentItem(startingTabIndex, false)
        // Labels are 1-based, so position 0 shows "Wallet 1"; attach needs the pager adapter set
        // above, otherwise it throws.
        TabLayoutMediator(binding!!.tabLayout, binding!!.viewPager) { tab, position -> tab.text = "Wallet ${1 + position}" }.attach()
    }

    companion object
    {
        const val DEFAULT_PAGE = 0
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        binding = null
    }
}
