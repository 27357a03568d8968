/*
 * Text-field callback that stores each edit in the search state, so readers of that state
 * recompose with the new text.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogSearchChange(
    private val search: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        search.value = text
    }
}
