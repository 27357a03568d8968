/*
 * Callback that dismisses the controller's current message and loads a copy of a match JSON object
 * into the editing state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Copying through toString and a fresh parse gives the editor its own object, so edits leave
 * detail untouched.
 */
internal class EditMatchAction(private val controller: ClubController, private val detail: JSONObject, private val editingState: MutableState<JSONObject>) : () -> Unit { override fun invoke() { controller.dismissMessage(); editingState.value = JSONObject(detail.toString()) } }
