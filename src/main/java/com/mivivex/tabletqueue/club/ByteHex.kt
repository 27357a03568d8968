/*
 * Formats a byte as two lowercase hex digits, read as unsigned.
 */
package com.mivivex.tabletqueue.club

private object ByteHex : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value.toInt() and 255)
}
