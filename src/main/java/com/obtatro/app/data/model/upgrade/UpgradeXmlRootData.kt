/*
 * Holds the same inline <upgrade> list as UpgradeXmlRoot, but read from a <data> root element.
 */
package com.obtatro.app.data.model.upgrade

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "data", strict = false)
data class UpgradeXmlRootData( @field:ElementList(entry = "upgrade", required = false, inline = true)
                         var upgrade: List<UpgradeXmlItem>?=null) {
}
