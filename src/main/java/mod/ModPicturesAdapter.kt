package mod

import android.view.ViewGroup
import android.widget.ImageView
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso

class ModPicturesAdapter(private val pictures: List<String>) : SliderViewAdapter<ModPicturesAdapter.Holder>() {
    class Holder(val imageView: ImageView) : SliderViewAdapter.ViewHolder(imageView)

    override fun getCount() = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup) = Holder(ImageView(parent.context))

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        Picasso.get().load(pictures[position]).into(viewHolder.imageView)
    }
}
