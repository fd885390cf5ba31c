/*
 * Groups the connection settings for three MySQL databases and one Redis server as nested sections
 * under the database key. Every nested class has initialized fields and a no-arg constructor, so
 * the mapper can create a missing section and copy its defaults into the file.
 */
package org.telreria.core.commons.configuration

import org.telreria.core.libs.configurate.objectmapping.ConfigSerializable
import org.telreria.core.libs.configurate.objectmapping.meta.Comment

@ConfigSerializable
class DatabaseSection {

    @Comment("Configurações do MySQL Principal")
    var mysql_principal: MySQLPrincipalSection = MySQLPrincipalSection()

    @Comment("Configurações do MySQL de Punições")
    var mysql_punishs: MySQLPunishSection = MySQLPunishSection()

    @Comment("Configurações do MySQL da Loja")
    var mysql_store: MySQLStoreSection = MySQLStoreSection()

    @Comment("Configurações do Redis de Vínculação")
    var redis_principal: RedisPrincipalSection = RedisPrincipalSection()

    @ConfigSerializable
    class MySQLPrincipalSection {
        @Comment("URL de conexão com o banco de dados (ex: jdbc:mysql://localhost:3306/meubanco)")
        var url: String = "jdbc:mysql://localhost:3306/meubanco"
        @Comment("Usuário do banco de dados")
        var username: String = "root"
        @Comment("Senha do banco de dados")
        var password: String = "senha"
    }

    @ConfigSerializable
    class MySQLPunishSection {
        @Comment("URL de conexão com o banco de dados (ex: jdbc:mysql://localhost:3306/meubanco)")
        var url: String = "jdbc:mysql://localhost:3306/meubanco"
        @Comment("Usuário do banco de dados")
        var username: String = "root"
        @Comment("Senha do banco de dados")
        var password: String = "senha"
    }

    @ConfigSerializable
    class MySQLStoreSection {
        @Comment("URL de conexão com o banco de dados (ex: jdbc:mysql://localhost:3306/meubanco)")
        var url: String = "jdbc:mysql://localhost:3306/meubanco"
        @Comment("Usuário do banco de dados")
        var username: String = "root"
        @Comment("Senha do banco de dados")
        var password: String = "senha"
    }

    @ConfigSerializable
    class RedisPrincipalSection {
        @Comment("Host do banco de dados")
        var host: String = "localhost"
        /**
         * Defaults to 6379, the standard Redis port.
         */
        @Comment("Porta do banco de dados")
        var port: Int = 6379
        @Comment("Senha do banco de dados")
        var password: String = "senha"
    }
}
