/*
 * Feeds a ViewPager2 from a fixed fragment list supplied by the caller: the page count is the list
 * size, and each position returns the fragment at that index.
 */
package com.velnotro.parking.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomePagerAdapter(
    activity: FragmentActivity,

    val fragments: List<Fragment>

) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {

        return fragments.size

    }

    override fun createFragment(position: Int): Fragment {

        return fragments[position]

    }

}
