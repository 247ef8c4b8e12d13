package mod

import android.view.ViewGroup
import android.widget.ImageView
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso

class ModPicturesAdapter(private val pictures: List<String>) : SliderViewAdapter() {
    override fun getCount() = pictures.size

    override fun onCreateView(parent: ViewGroup, position: Int) =
        ImageView(parent.context).also { Picasso.get().load(pictures[position]).into(it) }
}
