/*
 * Sets the wrapped search text state to an empty string when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(
    private val search: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        search.value = ""
    }
}
