/*
 * One completed match record, with its duration kept both as a label and in seconds.
 */
package com.mivivex.tabletqueue

data class RemoteMatchHistory(
    val id: Long,
    val date: String,
    val startTime: String,
    val endTime: String,
    val durationLabel: String,
    val durationSeconds: Long,
    val player1Name: String,
    val player2Name: String,
    val player1Score: Int,
    val player2Score: Int,
    val tableSize: String = "12ft"
)
