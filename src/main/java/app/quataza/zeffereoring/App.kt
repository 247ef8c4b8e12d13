/*
 * Application object holding one AppComponent, which hands out fresh ModComponent builders;
 * MainActivity only inflates activity_main.
 */
package app.quataza.zeffereoring

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import micraft.girl.mod.R
import mod.ModComponent

class App : Application() {
    val appComponent = AppComponent()
}

class AppComponent {
    fun modComponentBuilder() = ModComponent.Builder()
}

class MainActivity : AppCompatActivity(R.layout.activity_main)
