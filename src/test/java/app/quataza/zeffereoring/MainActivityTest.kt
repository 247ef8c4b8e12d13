/*
 * Robolectric tests that drive MainActivity's mod screen through its button and check labels,
 * snackbar text, files on disk and started intents. Each test builds the activity after
 * registering Picasso's provider, then reaches the ModFragment nested in the first fragment's
 * child manager. Background work is awaited by polling the main looper.
 */
package app.quataza.zeffereoring

import android.os.Looper.getMainLooper
import android.widget.TextView
import app.quataza.zeffereoring.ui.mod.ModFragment
import com.squareup.picasso.PicassoProvider
import data.ModInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.setupContentProvider(PicassoProvider::class.java)
        .let { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val screen get() = controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as ModFragment
    private val button get() = screen.binding.buttonModDownload
    private val world get() = File(controller.get().filesDir, "world.zip")

    /**
     * Clicks, then up to 500 times sleeps 5 ms and runs one main-looper task, succeeding once the
     * label equals state and the snackbar text equals message; with a null message, no snackbar
     * may show.
     */
    private fun TextView.click(state: String, message: String? = null) = performClick() && (1..500).any {
        Thread.sleep(5)
        shadowOf(getMainLooper()).runOneTask()
        text == state && rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == message
    }

    @Test
    fun startShowsMod() = with(screen) {
        assertEquals("Stone Castle", binding.textViewModTitle.text)
        assertEquals("A hill castle.\n", binding.textViewModDescription.text.toString())
        assertEquals(2, binding.sliderViewModPictures.adapter!!.count)
        assertEquals("Install", button.text)
        // With no files nothing is missing and passed is false, so checkMod yields CHECK.
        presenter.showModInfo(ModInfo("", "", null, listOf()))
        assertFalse(binding.sliderViewModPictures.isShown || button.isShown)
    }

    @Test
    fun installThenCheckThenStart() {
        assertTrue(button.click("Start"))
        controller.recreate()
        // After recreate a new presenter has passed false, so the installed files yield Check; a
        // passing check gives Start, and one more click opens the files.
        assertTrue(button.text == "Check" && button.click("Start") && button.performClick())
        val intent = shadowOf(controller.get()).nextStartedActivity
        // The flag value 1 is FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("android.intent.action.VIEW content://micraft.girl.mod.files/mods/skins.zip 1", intent.run { "$action $data $flags" })
    }

    @Test
    fun failuresShowMessageAndLeaveInstall() {
        world.writeText("damaged")
        // The damaged world.zip exists, so the first click checks it and deletes it; the second
        // click then tries to download from a file URL that cannot be read.
        screen.presenter.showModInfo(ModInfo("", "", null, listOf("file:/world.zip")))
        assertTrue(button.click("Install", "Damaged file deleted") && !world.exists())
        assertTrue(button.click("Install", "Download failed"))
    }

    @Test
    fun cancelFinishesAndStopsInstall() {
        val button = button.apply { performClick() }
        // The test expects cancelling and destroying the activity to stop the running install, so
        // the button never reaches Start and world.zip is never written.
        screen.binding.imageViewModCancel.performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertFalse(button.click("Start") || world.exists())
    }
}
