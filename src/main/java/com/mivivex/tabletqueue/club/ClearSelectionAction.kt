/*
 * Callback that clears the shared selected-match JSON state by setting it to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ClearSelectionAction(private val selectedState: MutableState<JSONObject?>) : () -> Unit { override fun invoke() { selectedState.value = null } }
