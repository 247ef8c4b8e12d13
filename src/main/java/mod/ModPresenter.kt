package mod

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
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
    private val context = view.getViewContext()
    private val worker = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var modInfo: ModInfo
    private var passed = false

    @Volatile
    private var stopped = false

    override fun showModInfo(modInfo: ModInfo) {
        this.modInfo = modInfo
        showState(checkMod())
        view.showModInfo(modInfo)
    }

    override fun checkMod() = when {
        modInfo.modFiles.any { !file(it).exists() } -> State.INSTALL
        passed -> State.START
        else -> State.CHECK
    }

    override fun executeAction(state: State) {
        when (state) {
            State.INSTALL -> worker.submit { install() }
            State.CHECK -> worker.submit { check() }
            State.START -> start()
        }
    }

    override fun onCancelClick() {
        if (!view.getNavController().navigateUp()) (context as Activity).finish()
    }

    override fun onViewError() {
        stopped = true
    }

    private fun showState(state: State) = when (state) {
        State.START -> view.showStartState()
        State.CHECK -> view.showCheckState()
        State.INSTALL -> view.showInstallState()
    }

    private fun file(url: String, folder: File = context.filesDir) = File(folder, Uri.parse(url).lastPathSegment!!)

    private fun install() {
        try {
            forEachFile(view::showDownloadProgress) { url ->
                URL(url).openStream().use { input -> file(url, context.cacheDir).outputStream().use { input.copyTo(it) } }
            }
        } catch (error: IOException) {
            return fail(R.string.download_failed)
        }
        forEachFile(view::showInstallingProgress) { file(it, context.cacheDir).copyTo(file(it), true) }
        passed = true
        onMain(view::showStartState)
    }

    private fun check() {
        forEachFile(view::showCheckingProgress) {
            try {
                ZipFile(file(it)).close()
            } catch (error: IOException) {
                file(it).delete()
                return fail(R.string.file_damaged)
            }
        }
        passed = true
        onMain(view::showStartState)
    }

    private fun start() {
        try {
            modInfo.modFiles.forEach {
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file(it))
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }
        } catch (error: ActivityNotFoundException) {
            view.showMessage(context.getString(R.string.no_app))
        }
    }

    private inline fun forEachFile(crossinline progress: (Int) -> Unit, action: (String) -> Unit) =
        modInfo.modFiles.forEachIndexed { index, url ->
            action(url)
            onMain { progress((index + 1) * 100 / modInfo.modFiles.size) }
        }

    private fun fail(message: Int) = onMain {
        view.showMessage(context.getString(message))
        showState(checkMod())
    }

    /** Runs a view call on the main thread and waits for it; the work stops once the view has failed. */
    private fun onMain(action: () -> Unit) {
        FutureTask(action, Unit).also { mainHandler.post(it) }.get()
        check(!stopped)
    }
}
