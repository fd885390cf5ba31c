/*
 * Integration tests of the gems, gamemode, nivel and estatisticas commands on the shared test
 * server. Each test joins players with Host.joined, runs commands through run, which returns only
 * the messages the sender got within two ticks, and checks chat text, game modes, open
 * inventories, tab completions and the gems stored in MySQL. fresh gives random names, so rows
 * left in the database by earlier runs do not affect the balances checked.
 */
package org.telreria.core

import java.util.UUID
import org.bukkit.GameMode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.profile.Profile
import org.telreria.stubs.Host

class CommandsTest {
    /**
     * One lazily started server shared by all tests in the run, so players and data carry over
     * between tests.
     */
    private val host = PluginServer.host

    private fun run(name: String?, line: String): List<String> {
        // A null name means the console sender.
        val messages = if (name == null) host.server.consoleSender.messages else host.player(name).messages
        // Counting first means only the new replies are returned, e.g. 5 old messages and 1 new
        // one give a one-item list.
        val before = messages.size
        if (name == null) host.console(line) else host.chat(name, line)
        // Replies that arrive after these two ticks are not captured.
        host.waitTicks(2)
        return messages.drop(before)
    }

    /**
     * Adds six characters of a random UUID, keeping names short and distinct between runs.
     */
    private fun fresh(prefix: String) = prefix + UUID.randomUUID().toString().take(6)

    /**
     * Waits for pending writes before reading the row, so the value reflects the commands just
     * run; null if there is no row.
     */
    private fun storedGems(name: String): Long? =
        TestServers.awaitWrites().let { ProfileTable.getWithoutCache("uuid", Host.playerId(name).toString())?.gems }

    @Test
    fun `gems shows the balance, add-rm-set change it in MySQL, help lists what the sender may use`() {
        val target = fresh("CmdG")
        host.joined(target)
        host.joined("CmdAdmin").isOp = true
        // /gemas answers like /gems, and a fresh player's balance is 0.
        assertTrue(run(target, "/gemas").any { "Você tem: §d0 gems" in it })
        // The console has no balance, so gems without arguments is refused.
        assertEquals(listOf("§cApenas jogadores podem ter saldo de gems."), run(null, "gems"))

        // dar works from the console like add, and the target gets a notice of their own.
        assertTrue(run(null, "gems dar $target 1").single().startsWith("§aAdicionando §d1 Gems §aao jogador §e$target"))
        assertTrue(host.player(target).messages.any { "Você recebeu §d1 Gems§a!" in it })
        // At a balance of 1 the singular gem is used.
        assertTrue(run(target, "/gems").any { "Você tem: §d1 gem\n" in it })
        assertEquals(1L, storedGems(target))
        // Removing 5 from a balance of 1 leaves 0, as the next check shows.
        assertTrue(run("CmdAdmin", "/gems remover $target 5").single().startsWith("§aRemovendo §d5 Gems"))
        assertEquals(0L, storedGems(target))
        run("CmdAdmin", "/gems setar $target 250")
        assertEquals(250L, storedGems(target))

        // An argument such as 7 yields the help page as one multi-line message.
        val help = run("CmdAdmin", "/gems 7").single()
        // Colour codes are stripped before matching the page header.
        assertTrue("Ajuda do /gems - (1/1)" in help.replace(Regex("§."), ""), help)
        // add, rm and set each appear once, even though dar and the other aliases are accepted.
        assertEquals(3, Regex("/gems (add|rm|set) <jogador> <quantia>").findAll(help).count(), help)
        // The add line carries "/gems add " with a trailing space as its click value and also has
        // a hover text.
        val add = host.player("CmdAdmin").components.first { "/gems add" in it.toPlainText() }
        assertEquals("/gems add ", add.clickEvent.value)
        assertTrue(add.hoverEvent != null)
        // A player without the admin rights gets no help reply at all.
        assertEquals(emptyList<String>(), run(target, "/gems help"))
    }

    @Test
    fun `gems sub-commands answer a missing permission, too few args, a bad amount and an offline target`() {
        host.joined("CmdUser")
        host.joined("CmdStaff").isOp = true
        // rm requires more than 0 while set accepts 0, so the two amount errors have different
        // wording.
        assertEquals(listOf("§cVocê não tem permissão para usar este comando."), run("CmdUser", "/gems add CmdUser 10"))
        assertEquals(listOf("§cUso correto: /gems add <jogador> <quantia>"), run("CmdStaff", "/gems add CmdUser"))
        assertEquals(listOf("§cA quantia informada deve ser um número válido maior que 0."), run("CmdStaff", "/gems rm CmdUser 0"))
        assertEquals(listOf("§cA quantia informada deve ser um número válido maior ou igual a 0."), run("CmdStaff", "/gems set CmdUser x"))
        assertEquals(listOf("§cJogador 'Ninguem' não encontrado ou offline."), run("CmdStaff", "/gems set Ninguem 0"))

        // Only staff see the sub-command names; dar completes online player names by prefix, and
        // the amount completes to suggestions starting with the typed digit, e.g. 5 gives 50 and
        // 500.
        assertEquals(listOf("add", "rm", "set"), host.tabComplete("CmdStaff", "/gems "))
        assertEquals(emptyList<String>(), host.tabComplete("CmdUser", "/gems "))
        assertEquals(listOf("CmdStaff"), host.tabComplete("CmdStaff", "/gems dar CmdSt"))
        assertEquals(listOf("50", "500"), host.tabComplete("CmdStaff", "/gems add CmdUser 5"))
        assertEquals(emptyList<String>(), host.tabComplete("CmdUser", "/gems add CmdUser 5"))
    }

    @Test
    fun `gamemode changes the sender's mode and tells the admins, else says what is wrong`() {
        // hight.command.gamemode lets CmdGm switch modes, and hight.admin makes CmdWatch receive
        // the notice.
        host.joined("CmdGm").grant("hight.command.gamemode")
        host.joined("CmdWatch").grant("hight.admin")
        host.joined("CmdPleb")
        // Mode 1 maps to Creative.
        assertEquals(listOf("§aSeu modo de jogo foi alterado para §eCriativo§a."), run("CmdGm", "/gm 1"))
        assertEquals(GameMode.CREATIVE, host.player("CmdGm").gameMode)
        assertTrue(host.player("CmdWatch").messages.any { "CmdGm §afoi alterado para §eCriativo" in it })
        // A player with neither permission gets no notice.
        assertTrue(host.player("CmdPleb").messages.none { "modo de jogo" in it })
        // Mode names work as well as numbers.
        run("CmdGm", "/gamemode spectator")
        assertEquals(GameMode.SPECTATOR, host.player("CmdGm").gameMode)

        assertEquals(listOf("§cUso correto: /gm <modo de jogo>"), run("CmdGm", "/gm"))
        // "Creative" is rejected.
        assertEquals(listOf("§cEste modo de jogo é inválido."), run("CmdGm", "/gm Creative"))
        assertEquals(listOf("§cVocê não tem permissão para usar este comando."), run("CmdPleb", "/gamemode 0"))
        // From the console the command prints nothing and, as the next check shows, leaves the
        // mode unchanged.
        assertEquals(emptyList<String>(), run(null, "gm 1"))
        assertEquals(GameMode.SPECTATOR, host.player("CmdGm").gameMode)
    }

    @Test
    fun `nivel opens the level rewards, estatisticas the Bed Wars statistics unless offline or private`() {
        val shy = fresh("CmdShy")
        host.joined("CmdLvl")
        host.joined(shy)
        run("CmdLvl", "/nivel")
        // The title identifies which menu the command opened.
        assertEquals("Seu nível na Hight", host.player("CmdLvl").openInventory.title)
        run("CmdLvl", "/estatisticas")
        assertEquals("Estatísticas de CmdLvl", host.player("CmdLvl").openInventory.title)
        run("CmdLvl", "/stats $shy")
        assertEquals("Estatísticas de $shy", host.player("CmdLvl").openInventory.title)

        host.close("CmdLvl")
        assertEquals(listOf("§cJogador 'Longe' não encontrado ou offline."), run("CmdLvl", "/stats Longe"))
        // After alterPublicStats on the shy player's preferences, viewing their statistics is
        // refused.
        Profile.get(Host.playerId(shy)).preferences().alterPublicStats()
        assertEquals(listOf("§cO jogador '$shy' optou por não deixar suas estatísticas públicas."), run("CmdLvl", "/stats $shy"))
        // Tab completion still offers a player whose statistics are private.
        assertEquals(listOf(shy), host.tabComplete("CmdLvl", "/stats CmdSh"))
    }
}
