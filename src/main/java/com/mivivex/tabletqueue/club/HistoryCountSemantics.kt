/*
 * Semantics block that sets no properties, so applying it leaves the node's accessibility
 * semantics unchanged.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object HistoryCountSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) = Unit
}
