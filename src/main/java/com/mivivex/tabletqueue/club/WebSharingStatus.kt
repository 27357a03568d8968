/*
 * Holds website sync state; the defaults describe an idle state with no error.
 */
package com.mivivex.tabletqueue.club

data class WebSharingStatus(
    val working: Boolean = false,
    val lastSuccess: Long = 0L,
    val error: String? = null,
    val pending: Boolean = false,
    val requestCode: String = ""
)
