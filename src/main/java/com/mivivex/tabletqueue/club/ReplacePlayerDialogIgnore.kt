/*
 * A String callback that ignores its argument.
 */
package com.mivivex.tabletqueue.club

private object ReplacePlayerDialogIgnore : (String) -> Unit { override fun invoke(it: String) {} }
