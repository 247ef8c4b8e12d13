/*
 * Immutable record of one mod's text, optional image and file URLs.
 */
package data

data class ModInfo(val title: String, val description: String, val imageUrl: String?, val modFiles: List<String>)
