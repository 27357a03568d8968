/*
 * Creates a new false Boolean state each time it is invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object PlayerSelectCreatingState : () -> MutableState<Boolean> { override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
