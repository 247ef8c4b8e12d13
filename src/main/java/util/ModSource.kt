/*
 * Builds one fixed mod whose URLs all point at the mod.server system property, which defaults to
 * port 8080 on localhost.
 */
package util

import data.ModInfo

object ModSource {
    fun modInfo(): ModInfo {
        val server = System.getProperty("mod.server", "http://localhost:8080")
        return ModInfo(
            "Stone Castle",
            "<p>A hill castle.</p><img src=\"$server/picture1.png\"><img src = '$server/picture1.png'>" +
                "<img src=\"$server/picture2.png\">",
            "$server/mod.png",
            listOf("$server/world.zip", "$server/skins.zip")
        )
    }
}
