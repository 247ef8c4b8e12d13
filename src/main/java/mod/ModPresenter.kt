/*
 * Drives the mod screen: it decides from the files on disk whether the button should install,
 * check or start, and runs install and check on one background thread. That work reports progress
 * and results through onMain, which blocks until the UI thread has run each update and then aborts
 * the job if the view has reported an error. The passed flag, kept for this presenter's life,
 * turns a finished check or install into the start state. showModInfo must run before checkMod or
 * executeAction, since both read modInfo.
 */
package mod

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import data.ModInfo
import micraft.girl.mod.R
import mod.ModContract.State
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.zip.ZipFile

class ModPresenter(private val view: ModContract.View) : ModContract.Presenter {
    private val activity = view.getViewContext() as Activity
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var modInfo: ModInfo
    private var passed = false
    private var stopped = false

    override fun showModInfo(modInfo: ModInfo) {
        this.modInfo = modInfo
        showState()
        view.showModInfo(modInfo)
    }

    /**
     * A missing file forces INSTALL even after passing: with skins.zip absent the result is
     * INSTALL, and with both files present it is CHECK until passed is set.
     */
    override fun checkMod() = when {
        modInfo.modFiles.any { !file(it).exists() } -> State.INSTALL
        passed -> State.START
        else -> State.CHECK
    }

    override fun executeAction(state: State) {
        if (state == State.START) return start()
        // The executor has a single thread, so a second click queues behind the running job
        // instead of overlapping it.
        worker.submit {
            try {
                if (state == State.INSTALL) install() else check()
                passed = true
            } catch (error: IOException) {
                val message = activity.getString(if (state == State.INSTALL) R.string.download_failed else R.string.file_damaged)
                onMain { view.showMessage(message) }
            }
            // Runs after success or an IOException; any other exception, such as the one onMain
            // throws once stopped, ends the task before this.
            onMain(::showState)
        }
    }

    override fun onCancelClick() {
        if (!view.getNavController().navigateUp()) activity.finish()
    }

    override fun onViewError() {
        stopped = true
    }

    private fun showState() = when (checkMod()) {
        State.START -> view.showStartState()
        State.CHECK -> view.showCheckState()
        State.INSTALL -> view.showInstallState()
    }

    /**
     * Names the local copy by the URL's last path segment, so a URL ending in /world.zip becomes
     * world.zip in filesDir, or in cacheDir when given.
     */
    private fun file(url: String, folder: File = activity.filesDir) = File(folder, url.substringAfterLast('/'))

    private fun install() {
        // Every file is downloaded into cacheDir before the second pass copies any into filesDir,
        // so a failed download leaves filesDir unchanged.
        forEachFile(view::showDownloadProgress) { file(it, activity.cacheDir).writeBytes(URL(it).readBytes()) }
        forEachFile(view::showInstallingProgress) { file(it, activity.cacheDir).copyTo(file(it), true) }
    }

    private fun check() = forEachFile(view::showCheckingProgress) {
        // Opening as a zip is the integrity test; a file that fails is deleted before the error is
        // rethrown, so the next checkMod returns INSTALL.
        runCatching { ZipFile(file(it)).close() }.onFailure { _ -> file(it).delete() }.getOrThrow()
    }

    private fun start() = try {
        for (url in modInfo.modFiles) {
            // The authority is the package name plus .files and must match a FileProvider that
            // covers filesDir; one viewer activity is started per file.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.files", file(url))
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    } catch (error: ActivityNotFoundException) {
        view.showMessage(activity.getString(R.string.no_app))
    }

    private fun forEachFile(progress: (Int) -> Unit, action: (String) -> Unit) =
        modInfo.modFiles.forEachIndexed { index, url ->
            action(url)
            // Integer percentage after each file: with two files this reports 50, then 100.
            onMain { progress((index + 1) * 100 / modInfo.modFiles.size) }
        }

    private fun onMain(action: () -> Unit) {
        // Blocks the worker until the UI thread has run action, then throws IllegalStateException
        // if onViewError was called, which no catch in executeAction handles.
        FutureTask(action, Unit).also(activity::runOnUiThread).get()
        check(!stopped)
    }
}
