/*
 * Works out a game's elapsed seconds, preferring a stored duration over millisecond start and end
 * times, and averages the nonzero values across a list.
 */
@file:JvmName("SpendingLoyaltyKt")

package com.mivivex.tabletqueue.club

fun ClubGame.elapsedSeconds(): Long = when {
    duration > 0 -> duration
    started > 0 && ended >= started -> (ended - started) / 1_000
    else -> 0L
}

/**
 * Returns null when no game has a positive elapsed time.
 */
fun List<ClubGame>.averageElapsed(): Long? = map { it.elapsedSeconds() }
    .filter { it > 0 }
    .takeIf { it.isNotEmpty() }
    ?.average()
    ?.toLong()
