package com.mivivex.tabletqueue.club

/**
 * The leading break on a table, kept until a later frame on that table has a higher break.
 */
data class BreakRecordNotice(
    val device: String,
    val frame: String,
    val tableId: String,
    val members: List<Long>,
    val maxBreak: Int,
    val previous: Int,
    val ended: Long,
    val gameId: Long
) {
    /**
     * Matches the strings kept in the hidden set.
     */
    val key: String get() = breakRecordKey(device, frame)
}
