/*
 * Wraps an inflated fragment_mod view tree, looking up each control by id once when constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.smarteist.autoimageslider.SliderView
import micraft.girl.mod.R

class FragmentModBinding(val root: View) {
    /**
     * Each lookup is assigned to a non-null type, so a layout lacking one of these ids fails here
     * rather than at first use.
     */
    val buttonModDownload: MaterialButton = root.findViewById(R.id.buttonModDownload)
    val imageViewModCancel: ImageView = root.findViewById(R.id.imageViewModCancel)
    val imageViewModPicture: ImageView = root.findViewById(R.id.imageViewModPicture)
    val textViewModTitle: TextView = root.findViewById(R.id.textViewModTitle)
    val textViewModDescription: TextView = root.findViewById(R.id.textViewModDescription)
    val sliderViewModPictures: SliderView = root.findViewById(R.id.sliderViewModPictures)
    val progressBarMod: ProgressBar = root.findViewById(R.id.progressBarMod)
    val textViewProgressStatus: TextView = root.findViewById(R.id.textViewProgressStatus)

    companion object {
        // Inflating with no parent leaves the root without parent layout params and unattached to
        // any container.
        fun inflate(inflater: LayoutInflater) = FragmentModBinding(inflater.inflate(R.layout.fragment_mod, null))
    }
}
