/*
 * Maps an <upgrades> root whose <upgrade> children sit directly inside it, with no wrapper
 * element; the list stays null when none appear.
 */
package com.obtatro.app.data.model.upgrade

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "upgrades", strict = false)
data class UpgradeXmlRoot( @field:ElementList(entry = "upgrade", required = false, inline = true)
                              var upgrade: List<UpgradeXmlItem>?=null) {
}
