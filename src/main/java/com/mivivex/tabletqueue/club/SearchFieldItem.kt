/*
 * Renders the search field as a lazy-list item, showing the current query and writing each edit
 * back through a remembered handler.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SearchFieldItem(
    private val searchState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SearchField(searchState.value, remember(searchState) { SearchChangeHandler(searchState) })
    }
}
