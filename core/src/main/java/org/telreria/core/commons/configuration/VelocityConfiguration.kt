/*
 * Holds the proxy settings as a Configurate object-mapped tree. Each var becomes a node whose
 * initializer is its default, and each @Comment text is attached to that node. The nested
 * @ConfigSerializable classes map to sub-sections, so skin, maintenance, MOTD and email settings
 * sit under their own keys instead of at the top level.
 */
package org.telreria.core.commons.configuration

import org.telreria.core.libs.configurate.objectmapping.ConfigSerializable
import org.telreria.core.libs.configurate.objectmapping.meta.Comment

@ConfigSerializable
class VelocityConfiguration: ConfigurationData() {
    var userS3: String = "root"
    var passwordS3: String = "password"
    @Comment("Chave do bot do Telegram para autenticação de 2FA")
    var telegramKey: String = "NULL"
    @Comment("Nome do servidor de autenticacao (login)")
    var loginServer: String = "Auth"
    @Comment("Lista de servidores de lobby para enviar jogadores autenticados")
    var lobbyServer: List<String> = listOf("Lobbies")
    @Comment("Configurações da skin padrão")
    var defaultSkin: SkinSection = SkinSection()
    @Comment("Configurações de manutenção")
    var maintenance: MaintenanceSection = MaintenanceSection()
    @Comment("Configuração do motd")
    var motd: MotdSection = MotdSection()
    @Comment("Configurações de email para recuperação de senha e notificações")
    var email: EmailConfig = EmailConfig()
    @Comment("Spawn para onde os jogadores serão teleportados ao logar, caso o spawn esteja configurado, o jogador será teleportado para lá ao invés de ir para um lobby")
    var loginSpawn: String? = null

    @ConfigSerializable
    class SkinSection {
        @Comment("Value da skin")
        var value: String = "eyJ0aW1lc3RhbXAiOjE1MTY4MzUxMTMxOTcsInByb2ZpbGVJZCI6IjIxMWNhN2E4ZWFkYzQ5ZTVhYjBhZjMzMTBlODY0M2NjIiwicHJvZmlsZU5hbWUiOiJGaXJld2FsbDEwMiIsInNpZ25hdHVyZVJlcXVpcmVkIjp0cnVlLCJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODYzZGU5OWRmMzYyODU4YzdjNWUxNWY3NzBiMDk3MjNlMWQ4MmZiNzM1ZWFlMzE5YzViYmMzNTdkYjEifX19"
        @Comment("Signature da skin")
        var signature: String = "iTHsgJ/0Xh9cc600MPmzcUeZ3zfa1jD/6yyZpZ5nx5nD2LB0XHe0s6FcaGnMfOIv3a8HFt4/qQxRELViaFQK35/QNG6T7jrkmkEqb4lOZNy9DCVpWzv+9fqwfd6GeJXYPILYquA/dMniMAaCgDptM1g4Rv2pMbJO8GekCaJV8l0yEclQS7CDqCSnAkiDILTYDQJRew0xvhxzvt8HvUeOiPdxH5nivbxN/XP1KQLrdn42DmrfvpBCOfITAJGHeWMMha3aPs/5bphRwSMVgYeMWtTdADc9IpmBfC/QzG9FY4rq9TCMbeCTKKqyc12Ei1VT0B4jIgrL99VA7r8bR7XjXSjyUyegX4lpmCTmv8v8FKgj0yazTzYqsQqpAvgfOFBAMBYTGCMJowc6JgTvbTDChNK0wJP0IaY/m/H6D3h8CTMszJRnzmCWpwvCYtgEJVTyTIjBCcL0zDTjxFaN13u1v0d3///QSSN9qteMZSlB3LTXT3sleWvtMZWerJs2H/zy6YWn9scpck2txMtq7lc5bCHifkqbYF27ghGsT6R9eKVcAM88HF56l4daCQ+ChsPIdRMq5MVIU6u8grlQwYztIBva3ANoRbTr6MNpjmU1vRWqzfeBYNbFGU9kK4K5s9Klbk8+3Rih/WbUSrRpSh89vgkXSiWuU/LGkoDDzc8inm0="
    }

    @ConfigSerializable
    class MaintenanceSection {
        @Comment("Status da manutenção")
        var status: Boolean = false
        @Comment("Mensagem de expulsão")
        var kickMessage: List<String> = listOf("§c§lManutençãozinha", "§cVolte depois")
    }

    @ConfigSerializable
    class MotdSection {
        @Comment("Motd normal")
        var normal: List<String> = listOf("§b§lRAITI", "§asem manutenção, o L não será feito")
        @Comment("Motd de manutenção")
        var maintenance: List<String> = listOf("§b§lRAITI", "§ctamo em manutenção, faz o L")
    }

    @ConfigSerializable
    class EmailConfig {
        @Comment("Configurações do servidor SMTP para envio de emails")
        var smtpHost: String = "smtp.exemplo.com"
        @Comment("Porta do servidor SMTP")
        var smtpPort: Int = 587
        @Comment("Usuário para autenticação no servidor SMTP")
        var smtpUsername: String = "usuario"
        @Comment("Senha para autenticação no servidor SMTP")
        var smtpPassword: String = "senha"
        @Comment("Endereço de email do remetente para emails enviados pelo sistema")
        var fromEmail: String = ""
        @Comment("Nome do remetente para emails enviados pelo sistema")
        var fromName: String = ""
    }
}
