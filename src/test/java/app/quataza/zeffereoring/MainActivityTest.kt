package app.quataza.zeffereoring

import android.os.Looper.getMainLooper
import android.widget.TextView
import app.quataza.zeffereoring.ui.mod.ModFragment
import com.squareup.picasso.PicassoProvider
import data.ModInfo
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val screen get() = controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as ModFragment
    private val button get() = screen.binding.buttonModDownload
    private val world get() = File(controller.get().filesDir, "world.zip")

    @Before
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller.setup()
    }

    private fun idleUntil(done: () -> Boolean) = (1..500).any {
        Thread.sleep(5)
        shadowOf(getMainLooper()).runOneTask()
        done()
    }

    private fun click(state: String, message: String? = null) = button.performClick() && idleUntil {
        button.text == state && controller.get().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == message
    }

    @Test
    fun startShowsMod() = with(screen.binding) {
        assertEquals("Stone Castle", textViewModTitle.text)
        assertEquals("A castle on a hill.\n", textViewModDescription.text.toString())
        assertNotNull(imageViewModPicture.drawable)
        assertEquals(2, sliderViewModPictures.adapter!!.count)
        assertEquals("Install", button.text)
    }

    @Test
    fun sliderAndButtonFollowTheMod() = with(screen) {
        presenter.showModInfo(ModInfo("", "<img src = \"a\"><img src='a'><img src=\"b\">", "", listOf("a")))
        assertEquals(2, binding.sliderViewModPictures.adapter!!.count)
        presenter.showModInfo(ModInfo("", "", null, listOf()))
        assertFalse(binding.sliderViewModPictures.isShown || button.isShown)
    }

    @Test
    fun installThenCheckThenStart() {
        assertTrue(click("Start"))
        assertArrayEquals(File("stubs/server/world.zip").readBytes(), world.readBytes())
        controller.recreate()
        assertTrue(button.text == "Check" && click("Start") && button.performClick())
        for (name in listOf("skins", "world")) shadowOf(controller.get()).nextStartedActivity.run {
            assertEquals("android.intent.action.VIEW content://micraft.girl.mod.files/mods/$name.zip 1", "$action $data $flags")
        }
    }

    @Test
    fun failuresShowMessageAndLeaveInstall() {
        world.writeText("damaged")
        screen.presenter.showModInfo(ModInfo("", "", null, listOf("file:/world.zip")))
        assertTrue(click("Install", "Damaged file deleted") && !world.exists() && click("Install", "Download failed"))
    }

    @Test
    fun cancelFinishesAndStopsInstall() {
        button.performClick()
        screen.binding.imageViewModCancel.performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertFalse(idleUntil { world.exists() })
    }
}
