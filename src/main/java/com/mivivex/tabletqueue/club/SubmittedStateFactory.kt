/*
 * Creates a fresh submitted flag that starts out false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private fun createSubmittedState(): MutableState<Boolean> = mutableStateOf(false)
