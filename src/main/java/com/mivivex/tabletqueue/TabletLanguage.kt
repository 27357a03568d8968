/*
 * Lists the two supported languages, each paired with its short raw code string.
 */
package com.mivivex.tabletqueue

internal enum class TabletLanguage(val raw: String) {
    EN("en"),
    FR("fr");
}
