package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// No table is chosen when the page opens.
internal fun initialTableIdState(): MutableState<String?> = mutableStateOf(null)
