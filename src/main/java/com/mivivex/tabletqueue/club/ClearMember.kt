/*
 * Callback that clears the selected member id, so no member is selected.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClearMember(
    private val member: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        member.value = null
    }
}
