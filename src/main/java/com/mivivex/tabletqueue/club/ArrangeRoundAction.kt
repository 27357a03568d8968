/*
 * A click callback that stores its round number in shared arranging state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ArrangeRoundAction(
    private val round: Int,
    private val arranging: MutableState<Int?>,
) : () -> Unit {
  override fun invoke() {
    arranging.value = round
  }
}
