/*
 * Spigot settings type that adds no fields beyond the inherited database section.
 */
package org.telreria.core.commons.configuration

import org.telreria.core.libs.configurate.objectmapping.ConfigSerializable

@ConfigSerializable
class SpigotConfiguration : ConfigurationData()
