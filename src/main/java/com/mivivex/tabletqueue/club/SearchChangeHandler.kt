/*
 * Change handler that copies each new search text into the shared search state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SearchChangeHandler(
    private val searchState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { searchState.value = it }
}
