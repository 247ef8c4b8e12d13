/*
 * Contract between the mod screen and its presenter: the presenter maps the files on disk to one
 * of three states, and the view shows that state, progress and messages.
 */
package mod

import android.content.Context
import androidx.navigation.NavController
import data.ModInfo

interface ModContract {
    enum class State { START, CHECK, INSTALL }

    interface View {
        fun getViewContext(): Context
        fun getNavController(): NavController
        fun showStartState()
        fun showCheckState()
        fun showInstallState()
        fun showMessage(text: String)
        fun showModInfo(modInfo: ModInfo)
        /**
         * ModPresenter passes whole percentages here, reaching 100 after the last file.
         */
        fun showDownloadProgress(value: Int)
        fun showCheckingProgress(value: Int)
        fun showInstallingProgress(value: Int)
    }

    interface Presenter {
        fun showModInfo(modInfo: ModInfo)
        fun checkMod(): State
        fun executeAction(state: State)
        fun onCancelClick()
        fun onViewError()
    }
}
