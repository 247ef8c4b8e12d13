/*
 * Shows the details of one mod from ModSource and drives its download button and progress display
 * for a presenter. onCreate builds a component from the App graph with this fragment as its view
 * and takes the presenter from it. onViewCreated passes the mod info to the presenter and wires
 * the two click listeners. showModInfo renders that info. The state and progress callbacks switch
 * between the button and the progress views through showButton and showProgress.
 */
package app.quataza.zeffereoring.ui.mod

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.quataza.zeffereoring.App
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import data.ModInfo
import databinding.FragmentModBinding
import micraft.girl.mod.R
import mod.ModComponent
import mod.ModContract
import mod.ModPicturesAdapter
import util.HtmlManager
import util.ModSource
import java.util.ArrayList
import java.util.regex.Pattern

class ModFragment : Fragment(), ModContract.View {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set in onCreateView, so any callback that reaches the binding before the view exists fails.
     */
    lateinit var binding: FragmentModBinding
    lateinit var component: ModComponent
    lateinit var presenter: ModContract.Presenter
    lateinit var htmlManager: HtmlManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is built with this fragment as its view, so it must exist before the
        // presenter is taken from it. onCreate runs before onViewCreated, so the presenter is
        // ready there.
        component = (requireActivity().application as App).appComponent
            .modComponentBuilder()
            .view(this)
            .build()
        presenter = component.presenter()
        htmlManager = HtmlManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentModBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs here rather than in onCreate because the binding exists only after
        // onCreateView.
        presenter.showModInfo(ModSource.modInfo())
        binding.buttonModDownload.setOnClickListener {
            // The state is read again on every tap, so the action always follows the current check
            // result.
            val state = presenter.checkMod()
            presenter.executeAction(state)
        }
        binding.imageViewModCancel.setOnClickListener {
            presenter.onCancelClick()
        }
    }

    override fun getViewContext(): Context = requireContext()

    override fun getNavController(): NavController = findNavController()

    override fun showStartState() {
        binding.buttonModDownload.text = getString(R.string.start)
        binding.buttonModDownload.icon =
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_open)
        // Only the start state sets a tint. The check and install states keep whatever tint the
        // button already has.
        binding.buttonModDownload.background.setTint(
            ContextCompat.getColor(
                requireContext(),
                R.color.blue
            )
        )
        showButton()
    }

    override fun showCheckState() {
        binding.buttonModDownload.text = getString(R.string.check)
        binding.buttonModDownload.icon =
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_check_integrity)
        showButton()
    }

    override fun showInstallState() {
        binding.buttonModDownload.text = getString(R.string.install)
        binding.buttonModDownload.icon =
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_check_integrity)
        showButton()
    }

    override fun showMessage(text: String) {
        Snackbar.make(binding.root, text, BaseTransientBottomBar.LENGTH_SHORT).show()
    }

    override fun showModInfo(modInfo: ModInfo) {
        when {
            // A null or empty URL loads the bundled placeholder directly. Any other URL shows the
            // same placeholder while the remote image loads.
            modInfo.imageUrl.isNullOrEmpty() -> {
                Picasso.get().load(R.drawable.placeholder_mod_large).into(binding.imageViewModPicture)
            }
            else -> {
                Picasso.get().load(modInfo.imageUrl).placeholder(R.drawable.placeholder_mod_large)
                    .into(binding.imageViewModPicture)
            }
        }
        binding.textViewModTitle.text = modInfo.title
        // Inline images are stripped from the text view only; the code below still reads the
        // unmodified description, so those same images appear in the slider instead.
        val fixed = htmlManager.removeImgTags(modInfo.description)
        // The two-argument overload exists only from API 24, so older devices use the
        // single-argument form.
        val spanned: Spanned = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                Html.fromHtml(fixed, Html.FROM_HTML_MODE_COMPACT)
            }
            else -> {
                Html.fromHtml(fixed)
            }
        }
        binding.textViewModDescription.text = spanned
        val srcLinks = getValuesFromSrcAttr(modInfo.description)
        // The set is already free of repeats. Copying it keeps the first-seen order in a list for
        // the adapter.
        val uniquePictureList = ArrayList<String>()
        srcLinks.forEach { srcLink ->
            uniquePictureList.add(srcLink)
        }
        // With no src links, the slider is removed from the layout.
        if (uniquePictureList.isNotEmpty())
            binding.sliderViewModPictures.setSliderAdapter(ModPicturesAdapter(uniquePictureList))
        else
            binding.sliderViewModPictures.visibility = View.GONE
        // Hiding the button is not final, because any later show*State call runs showButton and
        // makes it visible again.
        if (modInfo.modFiles.isEmpty()) binding.buttonModDownload.visibility = View.GONE
    }

    /**
     * Collects every quoted src attribute value in the raw description. The set drops repeated
     * links and keeps them in first-seen order.
     */
    private fun getValuesFromSrcAttr(html: String): MutableSet<String> {
        // For <img src = 'a.png'>, group 1 is a.png. Either quote type works, but a value that
        // contains a quote is not matched.
        val regexp = "src\\s*=\\s*['\"]([^'\"]+)['\"]"
        val items = mutableSetOf<String>()
        Pattern.compile(regexp).matcher(html).let {
            while (it.find()) items.add(it.group(1))
        }
        return items
    }

    override fun showDownloadProgress(value: Int) {
        // getString throws IllegalStateException when the fragment is not attached. A progress
        // update that arrives then goes to presenter.onViewError instead.
        try {
            binding.progressBarMod.progress = value
            binding.textViewProgressStatus.text = getString(R.string.loading_file)
            showProgress()
        } catch (error: IllegalStateException) {
            presenter.onViewError()
        }
    }

    /**
     * Same handling as showDownloadProgress, only the status text differs.
     */
    override fun showCheckingProgress(value: Int) {
        try {
            binding.progressBarMod.progress = value
            binding.textViewProgressStatus.text = getString(R.string.checking_data)
            showProgress()
        } catch (error: IllegalStateException) {
            presenter.onViewError()
        }
    }

    /**
     * Same handling as showDownloadProgress, with the installing status text.
     */
    override fun showInstallingProgress(value: Int) {
        try {
            binding.progressBarMod.progress = value
            binding.textViewProgressStatus.text = getString(R.string.installing)
            showProgress()
        } catch (error: IllegalStateException) {
            presenter.onViewError()
        }
    }

    fun showButton() {
        binding.buttonModDownload.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the progress views' layout space while the button is
        // shown.
        binding.progressBarMod.visibility = View.INVISIBLE
        binding.textViewProgressStatus.visibility = View.INVISIBLE
    }

    fun showProgress() {
        // The button also stays in the layout while hidden, so switching states does not resize
        // the layout.
        binding.buttonModDownload.visibility = View.INVISIBLE
        binding.progressBarMod.visibility = View.VISIBLE
        binding.textViewProgressStatus.visibility = View.VISIBLE
    }
}
