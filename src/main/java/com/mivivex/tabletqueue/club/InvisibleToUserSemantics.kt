/*
 * A semantics block that hides its node from accessibility services via invisibleToUser.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

internal val InvisibleToUserSemantics: SemanticsPropertyReceiver.() -> Unit = {
    invisibleToUser()
}
