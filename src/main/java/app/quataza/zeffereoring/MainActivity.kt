package app.quataza.zeffereoring

import androidx.appcompat.app.AppCompatActivity
import micraft.girl.mod.R

class MainActivity : AppCompatActivity(R.layout.activity_main)
