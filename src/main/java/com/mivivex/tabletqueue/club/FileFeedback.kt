/*
 * UI message content with a title, detail, tone and busy flag.
 */
package com.mivivex.tabletqueue.club

data class FileFeedback(
    val title: String,
    val detail: String,
    val tone: NoticeTone = NoticeTone.INFO,
    val busy: Boolean = false
)
