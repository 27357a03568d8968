/*
 * Returns an input handler that keeps the first 128 characters and clears any error.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun websiteSharingCodeChange(
    code: MutableState<String>,
    inputError: MutableState<String?>
): (String) -> Unit = {
    code.value = it.take(128)
    inputError.value = null
}
