package com.mivivex.tabletqueue.club

/**
 * Private no-argument callback object whose invoke does nothing when called.
 */
private data object ExportNoop : () -> Unit {
    override fun invoke() {}
}
