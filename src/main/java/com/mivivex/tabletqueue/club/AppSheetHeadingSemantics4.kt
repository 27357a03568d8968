/*
 * Applies heading semantics to its node, letting accessibility navigation treat that element as a
 * heading.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object AppSheetHeadingSemantics4 : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
