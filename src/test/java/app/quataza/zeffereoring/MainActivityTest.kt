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
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val filesDir get() = controller.get().filesDir
    private val screen get() = controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as ModFragment

    private fun start(): ModFragment {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller.setup()
        return screen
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
    fun installThenCheckThenStart() {
        assertTrue(start().click("Start"))
        assertArrayEquals(File("stubs/server/world.zip").readBytes(), File(filesDir, "world.zip").readBytes())
        controller.recreate()
        assertTrue(screen.binding.buttonModDownload.text == "Check" && screen.click("Start"))
        screen.binding.buttonModDownload.performClick()
        for (name in listOf("skins.zip", "world.zip")) shadowOf(controller.get()).nextStartedActivity.run {
            assertEquals("android.intent.action.VIEW content://micraft.girl.mod.files/mods/$name 1", "$action $data $flags")
        }
    }

    @Test
    fun failuresShowMessageAndLeaveInstall() = with(start()) {
        File(filesDir, "world.zip").writeText("damaged")
        presenter.showModInfo(ModInfo("", "", null, listOf("file:/world.zip")))
        assertTrue(click("Install", "Damaged file deleted") && !File(filesDir, "world.zip").exists())
        assertTrue(click("Install", "Download failed"))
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
}
