/*
 * Callback that stores each received member id in the shared member state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectMember(
    private val member: MutableState<Long>,
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        member.value = value
    }
}
