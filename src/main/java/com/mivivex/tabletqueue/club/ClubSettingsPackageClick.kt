/*
 * Tap handler that calls dismissMessage on the controller, then sets the shared page state to
 * "package".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

class ClubSettingsPackageClick(private val controller: ClubController, private val page: MutableState<String>) : () -> Unit {
    override fun invoke() {
        controller.dismissMessage()
        page.value = "package"
    }
}
