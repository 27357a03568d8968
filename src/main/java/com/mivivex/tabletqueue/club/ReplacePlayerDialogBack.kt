/*
 * Back step that clears confirm if confirming and not yet sent, and otherwise dismisses the
 * dialog.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ReplacePlayerDialogBack(private val onDismiss: () -> Unit, private val confirm: MutableState<Boolean>, private val sent: MutableState<Boolean>) : () -> Unit { override fun invoke() { if (confirm.value && !sent.value) confirm.value = false else onDismiss() } }
