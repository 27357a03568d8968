/*
 * Builds a callback that writes the given customer id, null included, into redeemMember.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun RedeemMemberHandler(redeemMember: MutableState<Long?>): (Long?) -> Unit = {
        customerId ->
    redeemMember.value = customerId
}
