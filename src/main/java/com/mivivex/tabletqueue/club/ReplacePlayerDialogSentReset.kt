/*
 * A no-op completion callback passed with replacement requests.
 */
package com.mivivex.tabletqueue.club

internal object ReplacePlayerDialogSentReset : () -> Unit { override fun invoke() {} }
