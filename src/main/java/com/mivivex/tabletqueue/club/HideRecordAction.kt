package com.mivivex.tabletqueue.club

/**
 * Adapts onHideRecord to a no-argument callback that passes record.key when invoked.
 */
internal class HideRecordAction(
    private val onHideRecord: (String) -> Unit,
    private val record: BreakRecordNotice
) : () -> Unit {
    override fun invoke() = onHideRecord(record.key)
}
