package app.quataza.zeffereoring

import android.app.Application
import mod.ModComponent

class App : Application() {
    val appComponent = AppComponent()
}

class AppComponent {
    fun modComponentBuilder() = ModComponent.Builder()
}
