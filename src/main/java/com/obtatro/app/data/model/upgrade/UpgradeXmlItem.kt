/*
 * Maps one <upgrade> XML element, reading any missing child as an empty string, and converts it to
 * an Upgrade only when all three values are present.
 */
package com.obtatro.app.data.model.upgrade

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "upgrade", strict = false)
data class UpgradeXmlItem(

    @field:Element(name="originalVersion", required = false)
    var originalVersion: String = "",

    @field:Element(name = "upgradeVersion", required = false)
    var upgradeVersion: String = "",

    @field:Element(name = "upgradeUrl", required = false)
    var upgradeUrl: String = ""

) {
    /**
     * The secondary constructors fill the omitted fields with empty strings, so toUpgrade returns
     * null for any item built through them.
     */
    constructor(originalVersion: String): this(originalVersion,"")

    constructor(originalVersion: String, upgradeVersion: String): this(originalVersion,upgradeVersion, "")

    /**
     * isBlank also rejects whitespace-only text, so an upgradeUrl of "  " yields null.
     */
    fun toUpgrade(): Upgrade? = if(originalVersion.isBlank() || upgradeVersion.isBlank() || upgradeUrl.isBlank()) {
        null
    } else {
        Upgrade(
            originalVersion = originalVersion,
            upgradeVersion = upgradeVersion,
            upgradeUrl = upgradeUrl
        )
    }
}
