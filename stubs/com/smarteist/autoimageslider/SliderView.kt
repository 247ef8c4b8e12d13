// Stand-in for the image slider library, served by no registry here: a ViewPager of the adapter's pages.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class SliderView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    fun setSliderAdapter(adapter: SliderViewAdapter) = setAdapter(adapter)
}

abstract class SliderViewAdapter : PagerAdapter() {
    abstract fun onCreateView(parent: ViewGroup, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int) =
        onCreateView(container, position).also(container::addView)

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun isViewFromObject(view: View, item: Any) = view === item
}
