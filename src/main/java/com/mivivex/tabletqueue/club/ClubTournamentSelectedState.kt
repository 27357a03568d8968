package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// No match is selected when the page opens.
internal fun initialSelectedState(): MutableState<Long?> = mutableStateOf(null)
