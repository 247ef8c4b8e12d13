// Stand-in for the image slider library, which no registry serves: a ViewPager.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class SliderView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    fun setSliderAdapter(adapter: SliderViewAdapter) = setAdapter(adapter)
}

/**
 * Subclasses here implement PagerAdapter methods directly; the library's adapter uses view holders
 * instead.
 */
abstract class SliderViewAdapter : PagerAdapter()
