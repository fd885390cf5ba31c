/*
 * Drives the profile menu tree opened from the hotbar "profile" action. It covers the sub-menus
 * with their back buttons, Discord linking over Redis, items that must stay put in menus,
 * retitling a menu, VIP upgrades paid in gems, statistics, preferences, monthly mail rewards and
 * the join message shop. Each test uses its own MenuPlayer name, so the rows deleted when that
 * player is created belong to that test alone. State is set straight on the cached profile.
 * Results are read back from item text, chat messages, Redis channels or the profile as stored in
 * MySQL.
 */
package org.telreria.core.menus

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit.SECONDS
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BookMeta
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.database.models.LinkedUsers
import org.telreria.core.commons.database.tables.mysql.LinkedUsersTable
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.JoinMessageCosmeticTable
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.games.BedWarsGameStatistics
import org.telreria.core.commons.profile.games.SkyWarsGameStatistics
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.mail.RewardManager
import org.telreria.core.menus.MenuPlayer.Companion.eventually
import org.telreria.core.menus.MenuPlayer.Companion.listen

class ProfileMenusTest {

    @Test
    fun `the profile menu shows the player's data and opens each sub-menu, whose back button returns to it`() {
        val p = MenuPlayer("MnPerfil")
        // Group mvp gives the "MVP " rank line and makes MVP+ the offered upgrade, which costs
        // 5200 gems.
        p.host.setGroup(p.name, "mvp", null, null)
        p.profile.apply { gems = 12345; experience = 2500; bedWarsGameStatistics.coins = 70; skywarsStatistics.coins = 80 }
        p.hotbar("profile")
        assertEquals("Meu Perfil", p.title)
        assertEquals(Material.PLAYER_HEAD, p[10]!!.type)
        // Amounts are written with a dot every three digits, so 12345 shows as "12.345".
        assertTrue(p.text(10).startsWith("Informações Pessoais\nCargo: MVP \nGems: 12.345\nClan: Nenhum\nMinecraft: Pirata"), p.text(10))
        // Formats firstJoin the way the menu does, as a pt-BR long date; only the date is checked,
        // since the time follows "ás".
        val day = SimpleDateFormat("d 'de' MMMM 'de' yyyy", Locale.forLanguageTag("pt-BR")).format(p.profile.firstJoin)
        assertTrue("Cadastrado em: $day, ás " in p.text(10), p.text(10))
        assertTrue(p.text(23).endsWith("Gems: 12.345\nCoins Bed Wars: 70\nCoins Sky Wars: 80"), p.text(23))
        assertTrue("Nível: 3 " in p.text(24), p.text(24))
        assertTrue("O seu plano é MVP\n\nEvolua agora mesmo para\no plano MVP+ por\napenas 5.200 Gems." in p.text(25), p.text(25))
        // Each triple holds the slot to open, the expected title and that menu's back slot; the
        // VIP menu puts its back button at 31 and the others at 49.
        for ((slot, title, back) in listOf(Triple(12, "Correio - Entregas Disponíveis", 49), Triple(13, "Preferências do Lobby", 49),
            Triple(14, "Mensagens de Entrada", 49), Triple(22, "Estatísticas do Bed Wars", 49), Triple(24, "Seu nível na Hight", 49),
            Triple(25, "Evolua seu VIP", 31))) {
            p.click(slot)
            assertEquals(title, p.title)
            p.click(back)
            assertEquals("Meu Perfil", p.title)
        }
    }

    @Test
    fun `the Discord slot asks the network to link an unlinked account and shows the linked one`() {
        val commands = listen("commandstoexecute")
        val linked = MenuPlayer("MnVinculado")
        (LinkedUsersTable.create() as LinkedUsers).apply { uuid = linked.player.uniqueId.toString(); user_id = "4242"; user_username = "ana" }.save()
        // For a linked account, slot 19 shows the stored username and id, and the click keeps the
        // profile menu open.
        linked.hotbar("profile").click(19)
        assertTrue("Usuário vinculado: ana\nID do usuário: 4242\n\nVocê já está vinculado." in linked.text(19), linked.text(19))
        assertEquals("Meu Perfil", linked.title)
        val p = MenuPlayer("MnDiscord")
        p.hotbar("profile").click(19)
        // "Crafting" is the title of the player's own inventory view, meaning the menu closed;
        // exactly one link request is published, as the second, empty poll confirms.
        assertEquals("Crafting", p.title)
        assertTrue(commands.poll(5, SECONDS)!!.endsWith("|${p.player.uniqueId}:/discord vincular:false"))
        assertNull(commands.poll(1, SECONDS))
        LinkedUsersTable.delete("uuid", linked.player.uniqueId.toString())
    }

    @Test
    fun `clicks in a menu never move items into or out of it, and a menu given a new title still holds what the player sees`() {
        val p = MenuPlayer("MnItens").hotbar("profile")
        // Snapshot of slot to item, compared after the shift-clicks to prove nothing moved.
        val menu = p.slots().associateWith { p[it] }
        p.click(16, ClickType.SHIFT_LEFT)
        // Raw slot index in the open view: the menu's 36 slots come first, then 27 storage slots,
        // then the hotbar, so 36 + 27 + 4 is hotbar slot 4.
        p.click(36 + 27 + 4, ClickType.SHIFT_LEFT) // the hotbar item, slot 4 of the player's own inventory
        assertEquals(menu, p.slots().associateWith { p[it] })
        assertEquals(Material.COMPASS, p.player.inventory.getItem(4)?.type)

        val clicks = mutableListOf<Int>()
        p.host.server.runSync {
            // The title is changed after open and an item is set afterwards; the player must see
            // both, and a click on slot 0 must still reach onClick.
            object : SpigotPlayerMenu(p.player, "Antigo", 1) {
                override fun onClick(click: MenuClick<Player, ItemStack>) { clicks += click.slot }
            }.apply { open(); setNewTitle("Novo"); setItem(0, ItemStack(Material.STONE)) }
        }
        assertEquals(listOf("Novo", "STONE"), listOf(p.title, p[0]?.type?.name))
        p.click(0)
        assertEquals(listOf(0), clicks)
    }

    @Test
    fun `a VIP pays the next tier with gems, setvip goes over Redis and the book opens, a short balance or the top tier can not`() {
        val commands = listen("commandstoexecute")
        val p = MenuPlayer("MnVip")
        p.host.setGroup(p.name, "vip", null, null)
        // The VIP-to-MVP step costs 2500 gems, so 3000 leaves the 500 shown in the text and later
        // stored.
        p.profile.gems = 3000
        p.hotbar("profile").click(25)
        assertEquals(Material.ORANGE_WOOL, p[13]!!.type)
        assertTrue("Você gastará 2.500 Gems\nApós a evolução você ficará com 500 Gems" in p.text(13), p.text(13))
        p.click(13)
        // The upgrade is carried out by publishing a setvip command for another server; nothing
        // here grants the group locally.
        assertTrue(commands.poll(5, SECONDS)!!.endsWith("|${p.player.uniqueId}:/setvip MnVip mvp:true"))
        assertEquals(listOf("Tentando ativar produto...", "Parabéns! A evolução do seu plano vip foi adquirida com sucesso."), p.messages)
        assertTrue("Agora você possui o plano MVP." in MenuPlayer.strip((p.player.openedBook!!.itemMeta as BookMeta).pages[0]))
        assertEquals(500L, p.stored().gems)

        val poor = MenuPlayer("MnVipPobre")
        p.host.setGroup(poor.name, "mvp", null, null)
        poor.profile.gems = 100
        poor.hotbar("profile").click(25)
        // Light blue wool marks an upgrade the balance cannot pay; clicking it keeps the menu
        // open, charges nothing and publishes nothing.
        assertEquals(Material.LIGHT_BLUE_WOOL, poor[13]!!.type)
        assertTrue(poor.text(13).endsWith("Você gastará 5.200 Gems\n\nVocê não tem Gems suficientes."), poor.text(13))
        poor.click(13)
        assertEquals("Evolua seu VIP", poor.title)
        assertEquals(100L, poor.profile.gems)
        assertNull(commands.poll(1, SECONDS))
        p.host.setGroup(poor.name, "mvpp", null, null)
        // The top tier, mvpp, has no further upgrade, and the default group shows a cobweb
        // instead.
        assertEquals("Sem evoluções!", poor.hotbar("profile").click(25).text(13).lines()[0])
        p.host.setGroup(poor.name, "default", null, null)
        assertEquals(Material.COBWEB, poor.hotbar("profile").click(25)[13]!!.type)
    }

    @Test
    fun `statistics show the totals and each mode, and the Bed Wars and Sky Wars menus link to each other`() {
        val p = MenuPlayer("MnStats")
        p.profile.bedWarsGameStatistics.solo = BedWarsGameStatistics(10, 20, 4, 6, 8, 4, 3, 2, 5)
        p.profile.bedWarsGameStatistics.duo = BedWarsGameStatistics(games = 2, kills = 4, wins = 1, deaths = 2, losses = 1)
        p.profile.skywarsStatistics.solo = SkyWarsGameStatistics(7, 9, 3, 4, 1)
        p.hotbar("profile").click(22)
        // Totals add both modes, 10 + 2 = 12 games; KDR is 24 kills over 10 deaths = 2.40, FKDR 4
        // over 10 = 0.40, and WLR 7 wins over 5 losses = 1.40.
        assertEquals("Estatísticas Gerais\n\nPartidas: 12\nVitórias: 7\nDerrotas: 5\nAbates: 24\nAbates finais: 4\nMortes: 10\n" +
            "Camas destruídas: 3\nCamas perdidas: 2\nAssistências: 5\n\nKDR: 2.40\nFKDR: 0.40\nWLR: 1.40", p.text(22))
        assertTrue(p.text(28).startsWith("Modo Solo\n\nPartidas: 10\nVitórias: 6"), p.text(28))
        assertTrue(p.text(38).startsWith("Modo Dupla\n\nPartidas: 2\nVitórias: 1"), p.text(38))
        p.click(5)
        assertEquals("Estatísticas do Sky Wars", p.title)
        // Here KDR is 9 kills over 4 = 2.25 and WLR 3 wins over 4 losses = 0.75; slots 5 and 3
        // switch between the two games' menus.
        assertEquals("Modo Solo\n\nPartidas: 7\nVitórias: 3\nDerrotas: 4\nAbates: 9\nAssistências: 1\n\nKDR: 2.25\nWLR: 0.75", p.text(29))
        p.click(3)
        assertEquals("Estatísticas do Bed Wars", p.title)
        p.click(49)
        assertEquals("Meu Perfil", p.title)

        // Opened by command for another player, the title names that player and there is no back
        // button at slot 49.
        val other = MenuPlayer("MnStatsOutro").command("/estatisticas MnStats")
        assertEquals("Estatísticas de MnStats", other.title)
        assertTrue("Partidas: 10" in other.text(28))
        assertNull(other[49])
    }

    @Test
    fun `each preference toggle flips, is saved and told, and the four preference menus link to each other`() {
        val p = MenuPlayer("MnPrefs")
        // Each permission adds a preference that is hidden without it, giving four toggles in
        // slots 28 to 31.
        p.host.grant(p.name, "hight.cmd.fly")
        p.host.grant(p.name, "hight.staffs")
        p.hotbar("profile").click(13)
        assertEquals(listOf(Material.COMMAND_BLOCK, Material.BEACON, Material.PLAYER_HEAD, Material.FEATHER), (28..31).map { p[it]?.type })
        // Lobby protection starts enabled, so one click disables it and the item then offers to
        // enable it.
        p.click(28)
        assertTrue(p.text(28).endsWith("Clique para ativar."))
        p.click(31)
        assertTrue(p.player.allowFlight)
        assertEquals(listOf("Proteção do /lobby desativada!", "Vôo ativado!"), p.messages)
        p.click(3)
        assertEquals("Preferências Pessoais", p.title)
        assertEquals(listOf(Material.MAP, Material.NETHER_STAR, Material.PAPER, Material.EMERALD, Material.MAGMA_CREAM, Material.NAME_TAG, Material.PAPER),
            (28..34).map { p[it]?.type })
        p.click(34).click(5)
        assertEquals("Preferências de Jogo", p.title)
        p.click(28).click(6)
        assertEquals("Preferências de Notificação", p.title)
        assertEquals(listOf(Material.GOLD_NUGGET, Material.PAPER, null), (28..30).map { p[it]?.type })
        assertTrue(p.text(28).startsWith("Notificação Sorona do Tell\nAtiva ou desativa o efeito sonoro"), p.text(28))
        // Tell sound is switched on and staff chat off; drop(2) skips the two messages from the
        // lobby menu.
        p.click(28).click(29).click(2)
        assertEquals("Preferências do Lobby", p.title)
        assertEquals(listOf("Estatísticas Públicas desativada!", "Mostrar Sangue desativado!", "Notificação Sorona do Tell ativada!", "Chat da Equipe desativado!"),
            p.messages.drop(2))
        with(p.stored().preferences!!) {
            // These are the stored results of the five toggles: protection, public stats, blood
            // and staff chat are off, and tell sound is on.
            assertEquals(listOf(false, false, false, true, false), listOf(lobbyProtection, publicStats, blood, tellNotificationSound, staffChat))
        }
    }

    @Test
    fun `the mail holds the monthly rewards the player may claim, and a claim gives them once a month, also after a restart`() {
        val p = MenuPlayer("MnCorreio")
        // Each permission unlocks one monthly reward, so the mail header counts two.
        p.host.grant(p.name, "rewards.vip")
        p.host.grant(p.name, "rewards.mvp")
        assertEquals("Correio (2)", p.hotbar("profile").text(12).lines()[0])
        p.click(12)
        assertEquals(listOf("vipGems", "mvpGems"), listOf(19, 20).map { p.tag(it, "reward_id") })
        assertTrue(p.text(19).startsWith("250 Gems\nSua recompensa mensal de 250 Gems chegou!"), p.text(19))
        // Claiming vipGems removes it from the list, so mvpGems moves up to slot 19.
        p.click(19)
        val id = p.player.uniqueId.toString()
        eventually { MailRewardsTable.getWithoutCache("uuid", id) }
        assertEquals("mvpGems", p.tag(19, "reward_id"))
        p.click(19)
        // A cobweb at 31 means nothing is left to claim; gems total 250 + 500 = 750.
        assertEquals(Material.COBWEB, p[31]?.type)
        assertEquals(listOf("Você recebeu 250 Gems!", "Você resgatou sua recompensa mensal de 250 Gems.", "Você recebeu 500 Gems!",
            "Você resgatou sua recompensa mensal de 500 Gems."), p.messages)
        assertEquals(750L, p.profile.gems)
        p.click(5)
        assertEquals("Correio - Entregas Futuras", p.title)
        // Right after a claim the next delivery is just under 30 days away, shown as 29d 23h 59m.
        assertTrue(p.text(20).startsWith("500 Gems") && p.text(20).endsWith("ficará disponível\nem: 29d 23h 59m"), p.text(20))
        p.click(3)
        assertEquals("Correio - Entregas Disponíveis", p.title)

        eventually { MailRewardsTable.getWithoutCache("uuid", id)?.collected?.takeIf { "mvpGems" in it } }
        // Dropping the cached rewards makes the menu read them from MySQL again, as after a
        // restart; the header loses its count and nothing can be claimed twice.
        RewardManager.unload(p.player.uniqueId)
        assertEquals("Correio", p.hotbar("profile").text(12).lines()[0])
        assertEquals(Material.COBWEB, p.click(12)[31]?.type)
        assertEquals(750L, p.profile.gems)

        // A permission granted later adds the 1500-gem reward after another unload; 750 + 1500 =
        // 2250.
        p.host.grant(p.name, "rewards.creators")
        RewardManager.unload(p.player.uniqueId)
        p.hotbar("profile").click(12)
        assertTrue(p.text(19).startsWith("1500 Gems\nSua recompensa mensal de 1500 Gems chegou!"), p.text(19))
        p.click(19)
        assertEquals(2250L, p.profile.gems)
    }

    @Test
    fun `join messages are listed by page, bought with gems after a confirmation, and the chosen one is the active one`() {
        // 22 cosmetics with fixed ids are deleted first, so reruns start clean; the first three
        // cost 100, 500 and 50 gems, and the rest cost 0.
        val ids = (0..21).map { "i7-entrada-$it" }
        ids.forEach { JoinMessageCosmeticTable.delete("uuid", it) }
        ids.forEachIndexed { i, id ->
            JoinMessageCosmeticTable.create().apply {
                uuid = id; name = "Entrada $i"; description = "&7Uma entrada"; rarity = "COMUM"; message = "{player} &echegou!"
                price = listOf(100L, 500L, 50L).getOrElse(i) { 0L }
            }.save()
        }
        val p = MenuPlayer("MnEntradas")
        p.host.grant(p.name, "hight.joinmessage")
        p.profile.gems = 150
        p.hotbar("profile").click(14)
        // Clicks next page (slot 53) up to 10 times until some slot's message_uuid tag matches,
        // and returns that slot.
        fun show(id: String): Int { // the slot of that message, turning pages forward
            repeat(10) { p.slots().firstOrNull { p.tag(it, "message_uuid") == id }?.let { return it }; p.click(53) }
            throw AssertionError("$id is not listed")
        }
        assertEquals("Entrada 0\nUma entrada\n\nPré-visualização:\nMnEntradas chegou!\n\nPreço: 100 Gems\n\nClique para comprar.", p.text(show(ids[0])))
        // 150 gems cannot cover the 500 price, and clicking that entry leaves the list open.
        assertTrue(p.text(show(ids[1])).endsWith("Você não possui Gems suficientes."))
        p.click(show(ids[1]))
        assertEquals("Mensagens de Entrada", p.title)
        // Slot 31 on the confirmation screen cancels and returns to the list without buying.
        p.click(show(ids[0])).click(31)
        assertEquals("Mensagens de Entrada", p.title)
        p.click(show(ids[0]))
        assertEquals("Confirmar Compra", p.title)
        // 150 - 100 leaves 50, as the confirmation states before the purchase.
        assertTrue("Você ficará com 50 gems" in p.text(13), p.text(13))
        p.click(13)
        assertEquals("Você adquiriu a Mensagem de Entrada Entrada 0.", p.messages.last())
        assertTrue(p.text(show(ids[0])).endsWith("Clique para desequipar."))
        // Entrada 2 costs 50; with the balance cut to 10 the confirmation refuses and stays open,
        // and then 50 buys it, leaving 0.
        p.click(show(ids[2]))
        p.profile.gems = 10
        p.click(13)
        assertEquals(listOf("Confirmar Compra", "Você não tem gems suficientes."), listOf(p.title, p.messages.last()))
        p.profile.gems = 50
        p.click(13)
        assertTrue(p.text(show(ids[0])).endsWith("Clique para equipar."))
        val default = "05c8fecf-12e9-426e-ba76-29fabb2301d3"
        // The stored map lists each owned message with whether it is active, and only one is true;
        // buying made Entrada 2 the active one.
        assertEquals(mapOf(default to false, ids[0] to false, ids[2] to true), p.stored().joinMessages)
        assertEquals(0L, p.stored().gems)
        p.click(show(ids[0]))
        assertEquals(mapOf(default to false, ids[0] to true, ids[2] to false), p.stored().joinMessages)
        // Clicking the active message unequips it, and the default entry becomes active again.
        p.click(show(ids[0]))
        assertEquals(mapOf(default to true, ids[0] to false, ids[2] to false), p.stored().joinMessages)
        // 22 entries need more than one page, so on the page holding the last entry slot 45 offers
        // the previous page.
        show(ids[21])
        assertEquals("Página anterior", p.text(45).trim())
        ids.forEach { JoinMessageCosmeticTable.delete("uuid", it) }
    }
}
