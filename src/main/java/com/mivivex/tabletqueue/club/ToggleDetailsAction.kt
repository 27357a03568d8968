package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Flips the details-expanded flag.
internal class ToggleDetailsAction(private val detailsState: MutableState<Boolean>) : () -> Unit { override fun invoke() { detailsState.value = !detailsState.value } }
