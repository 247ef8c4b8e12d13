/*
 * Strips every img tag, with any attributes, from an HTML string.
 */
package util

class HtmlManager {
    fun removeImgTags(html: String) = html.replace(Regex("<img[^>]*>"), "")
}
