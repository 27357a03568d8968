/*
 * Returns a setter that stores the chosen tablet language exactly as given, without any checks.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun tabletLanguageHandler(tabletLanguage: MutableState<TabletLanguage>): (TabletLanguage) -> Unit {
    return {
        tabletLanguage.value = it
    }
}
