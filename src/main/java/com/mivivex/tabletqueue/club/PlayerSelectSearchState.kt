/*
 * Creates a new state holding an empty search string on every invocation.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object PlayerSelectSearchState : () -> MutableState<String> { override fun invoke(): MutableState<String> = mutableStateOf("") }
