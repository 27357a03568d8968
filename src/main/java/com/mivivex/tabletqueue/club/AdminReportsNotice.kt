/*
 * Shows an error notice with the result's exception message, falling back to a fixed prompt when
 * there is none.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AdminReportsNotice(result: Result<*>) {
    Notice(
        result.exceptionOrNull()?.message ?: ct(
            "Choose valid report dates.",
            "Choisissez des dates valides."
        ),
        NoticeTone.ERROR
    )
}
