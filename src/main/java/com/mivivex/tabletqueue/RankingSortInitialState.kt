/*
 * Creates a new mutable ranking sort state holding "WINS"; each call returns a separate state
 * object.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object RankingSortInitialState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("WINS")
    }
}
