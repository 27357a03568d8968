/*
 * Lists the tones a notice can take, from INFO through ERROR.
 */
package com.mivivex.tabletqueue.club

enum class NoticeTone { INFO, SUCCESS, WARNING, ERROR }
