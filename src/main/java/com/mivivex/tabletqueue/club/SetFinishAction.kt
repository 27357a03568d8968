package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Opens the finish dialog.
internal class SetFinishAction(private val finishState: MutableState<Boolean>) : () -> Unit { override fun invoke() { finishState.value = true } }
