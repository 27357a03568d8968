/*
 * Click handler that forwards each invocation to the wrapped onClick lambda.
 */
package com.mivivex.tabletqueue.club

internal class ChoiceRowOnClick(
    private val onClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onClick.invoke()
    }
}
