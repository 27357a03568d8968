/*
 * A callback that stores the match's id in shared selection state. getLong throws if the id is
 * absent.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class SelectMatchAction(
    private val match: JSONObject,
    private val selected: MutableState<Long?>,
) : () -> Unit {
  override fun invoke() {
    selected.value = match.getLong("id")
  }
}
