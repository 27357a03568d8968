/*
 * A semantics block that marks the node it is applied to as invisible to accessibility services.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

private object ClubAppInvisibleToUser : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(clearAndSetSemantics: SemanticsPropertyReceiver) {
        clearAndSetSemantics.invisibleToUser()
    }
}
