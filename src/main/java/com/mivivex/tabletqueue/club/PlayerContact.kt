/*
 * Checks optional player phone entries and matches players against a search query. A match can
 * come from the name, the player number or the phone digits, and phone matching compares digit
 * strings only.
 */
package com.mivivex.tabletqueue.club

object PlayerContact {
    /**
     * Character.digit maps any Unicode decimal digit to its ASCII form and drops every other
     * character.
     */
    private fun digits(value: String) = value.mapNotNull { c -> Character.digit(c, 10).takeIf { it >= 0 }?.let { ('0' + it) } }.joinToString("")
    private fun phoneCharacters(value: String) = value.all { it.isDigit() || it.isWhitespace() || it in "+()- ." }
    fun validate(raw: String?): String? {
        // Null or blank input means there is no phone, so it returns null instead of failing.
        val trimmed = raw?.trim()?.takeIf(String::isNotEmpty) ?: return null
        require(trimmed.length <= 40 && phoneCharacters(trimmed) && trimmed.count { it == '+' } <= 1 && (!trimmed.contains('+') || trimmed.startsWith('+')) && digits(trimmed).length in 3..20) {
            "Enter a phone number with 3–20 digits. Spaces, +, brackets and dashes are allowed."
        }
        return trimmed
    }
    fun matches(player: ClubPlayer, rawQuery: String): Boolean {
        val query = rawQuery.trim()
        if (query.isEmpty()) return true
        if (player.name.contains(query, true) || player.number.toString().contains(query)) return true
        val storedPhone = player.phone ?: return false
        if (!phoneCharacters(query)) return false
        val contact = digits(storedPhone).removePrefix("00")
        val search = digits(query).removePrefix("00")
        // For example, stored "+44 7700 900123" becomes "447700900123" and the query "07700
        // 900123" becomes "07700900123". The query's digits after its leading 0 are a suffix of
        // the stored digits, so they match.
        if (search.isEmpty()) return false
        // A leading trunk "0" on either side may stand in for a country code on the other
        return contact.contains(search) || (search.startsWith('0') && search.length >= 7 && contact.endsWith(search.drop(1))) || (contact.startsWith('0') && contact.length >= 7 && search.endsWith(contact.drop(1)))
    }
}
