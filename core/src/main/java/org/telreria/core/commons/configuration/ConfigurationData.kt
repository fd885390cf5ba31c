/*
 * Base mapped settings type, so every platform config inherits the database section at its root.
 */
package org.telreria.core.commons.configuration

import org.telreria.core.libs.configurate.objectmapping.ConfigSerializable
import org.telreria.core.libs.configurate.objectmapping.meta.Comment

@ConfigSerializable
open class ConfigurationData {
    @Comment("Configurações do banco de dados")
    var database: DatabaseSection = DatabaseSection()
}
