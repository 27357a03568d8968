package com.mivivex.tabletqueue.club

// No-op callback used by restore.
private val restoreCallback: () -> Unit = {}
