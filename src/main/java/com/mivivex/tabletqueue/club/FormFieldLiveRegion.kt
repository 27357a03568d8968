/*
 * Marks its node as a polite live region, so accessibility services announce changes without
 * interrupting current speech.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

internal object FormFieldLiveRegion : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
