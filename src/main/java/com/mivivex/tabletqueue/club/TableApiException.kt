/*
 * Carries an integer status code alongside the exception's message.
 */
package com.mivivex.tabletqueue.club

class TableApiException(val status: Int, message: String) : Exception(message)
