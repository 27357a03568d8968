/*
 * Semantics block that flags its node as a heading, so accessibility services can jump to it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object AppSheetHeadingSemantics1 : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
