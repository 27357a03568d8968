/*
 * Tap handler that calls dismissMessage on the controller, then sets the shared page state to
 * "loyalty".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

class ClubSettingsLoyaltyClick(private val controller: ClubController, private val page: MutableState<String>) : () -> Unit {
    override fun invoke() {
        controller.dismissMessage()
        page.value = "loyalty"
    }
}
