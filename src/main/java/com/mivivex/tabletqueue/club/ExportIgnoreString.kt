package com.mivivex.tabletqueue.club

/**
 * Private single-String callback object that discards the message it receives.
 */
private data object ExportIgnoreString : (String) -> Unit {
    override fun invoke(message: String) {}
}
