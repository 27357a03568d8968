/*
 * Semantics block that marks a node invisible to the user, hiding it from accessibility services;
 * it needs the experimental Compose UI opt-in.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

internal object HideFromUserSemantics : (SemanticsPropertyReceiver) -> Unit {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.invisibleToUser()
    }
}
