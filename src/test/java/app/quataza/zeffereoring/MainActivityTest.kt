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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val modFiles = listOf("world.zip", "skins.zip")
    private val filesDir get() = RuntimeEnvironment.getApplication().filesDir
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun start(): ModFragment {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return controller.setup().get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as ModFragment
    }

    private fun idleUntil(done: () -> Boolean) = (1..500).any {
        Thread.sleep(5)
        shadowOf(getMainLooper()).runOneTask()
        done()
    }

    private fun ModFragment.click(state: String, message: String? = null): Boolean {
        binding.buttonModDownload.performClick()
        return idleUntil {
            binding.buttonModDownload.text == state &&
                requireActivity().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == message
        }
    }

    @Test
    fun startShowsMod() = with(start().binding) {
        assertEquals("Stone Castle", textViewModTitle.text)
        assertEquals("A castle on a hill.\n", textViewModDescription.text.toString())
        assertNotNull(imageViewModPicture.drawable)
        assertEquals(2, sliderViewModPictures.adapter!!.count)
        assertEquals("Install", buttonModDownload.text)
    }

    @Test
    fun sliderAndButtonFollowTheMod() = with(start()) {
        presenter.showModInfo(ModInfo("", "<img src = \"a\"><img src='a'><img src=\"b\">", "", listOf("a")))
        assertEquals(2, binding.sliderViewModPictures.adapter!!.count)
        presenter.showModInfo(ModInfo("", "", null, listOf()))
        assertFalse(binding.sliderViewModPictures.isShown || binding.buttonModDownload.isShown)
    }

    @Test
    fun installThenStartOpensEachFile() = with(start()) {
        assertTrue(click("Start"))
        binding.buttonModDownload.performClick()
        for (name in modFiles.reversed()) {
            assertArrayEquals(File("stubs/server/$name").readBytes(), File(filesDir, name).readBytes())
            val intent = shadowOf(requireActivity()).nextStartedActivity
            assertEquals("android.intent.action.VIEW content://micraft.girl.mod.files/mods/$name 1", "${intent.action} ${intent.data} ${intent.flags}")
        }
    }

    @Test
    fun checkPassesSoundFiles() {
        for (name in modFiles) File("stubs/server/$name").copyTo(File(filesDir, name))
        with(start()) {
            assertEquals("Check", binding.buttonModDownload.text)
            assertTrue(click("Start"))
        }
    }

    @Test
    fun cancelFinishesAndStopsInstall() {
        start().binding.run {
            buttonModDownload.performClick()
            imageViewModCancel.performClick()
        }
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertFalse(idleUntil { File(filesDir, "world.zip").exists() })
    }

    @Test
    fun failuresShowMessageAndLeaveInstall() {
        for (name in modFiles) File(filesDir, name).writeText("damaged")
        with(start()) {
            assertTrue(click("Install", "A damaged file was deleted"))
            assertFalse(File(filesDir, "world.zip").exists())
            presenter.showModInfo(ModInfo("", "", null, listOf("file:/missing/world.zip")))
            assertTrue(click("Install", "Download failed"))
        }
    }
}
