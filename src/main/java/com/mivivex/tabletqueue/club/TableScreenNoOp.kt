/*
 * Holds one shared lambda that does nothing when it is called.
 */
package com.mivivex.tabletqueue.club

private val tableScreenNoOp: () -> Unit = {}
