/*
 * Formats one byte as two lowercase hex digits, for example -1 as ff.
 */
package com.mivivex.tabletqueue.club

import kotlin.jvm.functions.Function1

private object BackupRevision : Function1<Byte, CharSequence> {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
