/*
 * Supplies the two home-screen pages of a ViewPager2: position 0 builds a HomeTilesFragment and
 * position 1 an AccountFragment. currentFragment keeps the fragment built most recently.
 */
package app.wallet.ui

import account.AccountFragment
import account.HomeTilesFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.HomeFragment

class HomePagerAdapter(
    fragmentActivity: HomeFragment,
) : FragmentStateAdapter(fragmentActivity) {
    var currentFragment: Fragment? = null

    override fun createFragment(position: Int): Fragment {
        when (position){
            0 -> {
                currentFragment = HomeTilesFragment()
            }
            1 -> {
                currentFragment = AccountFragment()
            }
            else -> {}
        }
        // getItemCount is the size of tabIcons, which holds two entries, so positions are only 0
        // or 1.
        return currentFragment!!
    }

    override fun getItemCount(): Int {
        return tabIcons.size
    }

    companion object {
        val tabIcons = intArrayOf(R.drawable.qrcode, R.drawable.image)
    }
}
