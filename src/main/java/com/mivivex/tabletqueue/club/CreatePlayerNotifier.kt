package com.mivivex.tabletqueue.club

/** Hands the new player's number to the caller. */
internal suspend fun notifyCreated(
    onCreated: (Long) -> Unit,
    number: Long,
) = onCreated(number)
