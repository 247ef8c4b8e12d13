package app.quataza.zeffereoring

import android.os.Looper.getMainLooper
import android.view.View
import app.quataza.zeffereoring.ui.mod.ModFragment
import com.squareup.picasso.PicassoProvider
import data.ModInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val modFiles = listOf("world.zip", "skins.zip")
    private val filesDir get() = RuntimeEnvironment.getApplication().filesDir
    private lateinit var controller: ActivityController<MainActivity>

    private fun start(installed: List<String> = emptyList()): ModFragment {
        installed.forEach { File("stubs/server", it).copyTo(File(filesDir, it), true) }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as ModFragment
    }

    private fun idleUntil(done: () -> Boolean) = (1..500).any {
        Thread.sleep(5)
        shadowOf(getMainLooper()).runOneTask()
        done()
    }

    private fun message() = controller.get()
        .findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    @Test
    fun startShowsMod() = with(start().binding) {
        assertEquals("Stone Castle", textViewModTitle.text)
        assertEquals("A stone castle on a hill.\nKnight and archer skins.\n", textViewModDescription.text.toString())
        assertNotNull(imageViewModPicture.drawable)
        assertEquals(2, sliderViewModPictures.adapter!!.count)
        assertEquals("Install", buttonModDownload.text)
    }

    @Test
    fun sliderAndButtonFollowTheMod() = with(start()) {
        presenter.showModInfo(ModInfo("Mod", "<img src = \"a.png\"><img src='a.png'><img src=\"b.png\">", "", listOf("a")))
        assertEquals(2, binding.sliderViewModPictures.adapter!!.count)
        presenter.showModInfo(ModInfo("Mod", "", null, emptyList()))
        assertEquals(View.GONE, binding.sliderViewModPictures.visibility)
        assertEquals(View.GONE, binding.buttonModDownload.visibility)
    }

    @Test
    fun installThenStartOpensEachFile() = with(start().binding) {
        val statuses = linkedSetOf<CharSequence>()
        buttonModDownload.performClick()
        assertTrue(idleUntil { statuses.add(textViewProgressStatus.text); buttonModDownload.text == "Start" })
        assertEquals(listOf("Loading file", "Installing"), statuses.toList())
        modFiles.forEach { assertArrayEquals(File("stubs/server", it).readBytes(), File(filesDir, it).readBytes()) }
        buttonModDownload.performClick()
        modFiles.reversed().forEach {
            val intent = shadowOf(controller.get()).nextStartedActivity
            assertEquals("android.intent.action.VIEW content://micraft.girl.mod.files/mods/$it 1", intent.run { "$action $data $flags" })
        }
    }

    @Test
    fun checkPassesSoundFiles() = with(start(modFiles).binding) {
        assertEquals("Check", buttonModDownload.text)
        buttonModDownload.performClick()
        assertTrue(idleUntil { buttonModDownload.text == "Start" })
    }

    @Test
    fun cancelFinishesAndStopsInstall() {
        with(start().binding) {
            buttonModDownload.performClick()
            imageViewModCancel.performClick()
        }
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertFalse(idleUntil { File(filesDir, "world.zip").exists() })
    }

    @Test
    fun failuresShowMessageAndLeaveInstall() {
        File(filesDir, "world.zip").writeText("damaged")
        with(start(listOf("skins.zip")).binding) {
            buttonModDownload.performClick()
            assertTrue(idleUntil { message() == "A damaged mod file was deleted" })
            assertEquals("Install", buttonModDownload.text)
        }
        assertFalse(File(filesDir, "world.zip").exists())
        with(start()) {
            presenter.showModInfo(ModInfo("Mod", "", null, listOf("file:/missing/world.zip")))
            binding.buttonModDownload.performClick()
            assertTrue(idleUntil { message() == "The mod could not be downloaded" })
            assertEquals("Install", binding.buttonModDownload.text)
        }
    }
}
