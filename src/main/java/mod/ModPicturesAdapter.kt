/*
 * Slider adapter that turns each picture URL into an ImageView loaded by Picasso and uses that
 * same ImageView as the page key.
 */
package mod

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso

class ModPicturesAdapter(private val pictures: List<String>) : SliderViewAdapter() {
    override fun getCount() = pictures.size

    override fun instantiateItem(container: ViewGroup, position: Int) = ImageView(container.context).also {
        Picasso.get().load(pictures[position]).into(it)
        container.addView(it)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    /**
     * Identity comparison works because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item
}
