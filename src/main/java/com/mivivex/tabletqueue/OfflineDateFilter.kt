package com.mivivex.tabletqueue

/**
 * Drops blank strings and exactly "-"; a padded " - " still passes.
 */
internal object OfflineDateFilter : (String) -> Boolean {
    override fun invoke(it: String): Boolean = it.isNotBlank() && it != "-"
}
