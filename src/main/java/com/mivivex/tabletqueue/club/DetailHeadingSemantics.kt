/*
 * Flags its semantics node as a heading so accessibility services can navigate straight to it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object DetailHeadingSemantics : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
