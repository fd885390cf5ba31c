/*
 * Builds a four-row "Modos de Jogo" chest menu with a fixed lobby button in slot 10, a store
 * button in slot 19 and up to ten server entries in slots 12–16 and 21–25, then opens it for the
 * profile's player. getServers fills the server slots from Servers.ALL in list order and writes an
 * NBT tag, keyed "type_" plus the server's type, onto each real server item. onClick reads that
 * tag back. A "type_lobby" tag teleports the player to the named world's spawn, a "type_server"
 * tag hands the player to Main.sendServer, and untagged items fall back to fixed behaviour for
 * slots 10 and 19.
 */
package org.telreria.core.menus

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.Main
import org.telreria.core.Servers
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending.player
import org.telreria.core.player.game.GameAPI

class ServersMenu(profile: Profile) : SpigotPlayerMenu(profile.player!!, "Modos de Jogo", 4) {


    init {
        // Lobby Principal
        setItem(
            10, AbstractUtils.getInstance()
                .deserializeItemStack("BOOKSHELF : 1 : nome>&aLobby Principal : desc>\n&eClique para conectar.")
        )
        // Loja
        setItem(
            19, AbstractUtils.getInstance()
                .deserializeItemStack(
                    "DIAMOND : 1 : nome>&bQuer ajudar o servidor? : desc>\n" +
                            "&7Ajude o servidor a ficar cada vez melhor adquirindo\n" +
                            "&bVIPs &7e &dGems &7em nossa loja. Além de ajudar,\n" +
                            "&7você ainda receberá diversos privilégios em\n" +
                            "&7nossos minigames!\n" +
                            "\n" +
                            "&bAcesse nossa loja: loja.redemc.example"
                )
        )

        // The server slots are filled before open(), so the player never sees an empty menu.
        getServers()
        this.open()
    }

    /**
     * Rebuilds every server slot: it clears all ten, then gives each slot either the server at the
     * same index or an "Em breve" placeholder.
     */
    fun getServers() {
        val servers = Servers.ALL
        // The slot at position i shows Servers.ALL[i]. With three servers, slots 12–14 get entries
        // and the other seven get placeholders, and any server past the tenth is not shown.
        val serverSlots = intArrayOf(12, 13, 14, 15, 16, 21, 22, 23, 24, 25)

        // Limpa os slots primeiro
        serverSlots.forEach { slot ->
            setItem(slot, null)
        }

        // Adiciona os servidores disponíveis
        for ((index, slot) in serverSlots.withIndex()) {
            // getOrNull returns null past the end of the list, which selects the placeholder
            // branch instead of throwing.
            val server = servers.getOrNull(index)

            if (server == null) {
                // Servidor não disponível
                val item = AbstractUtils.getInstance()
                    .deserializeItemStack(
                        "GRAY_DYE : 1 : nome>§cEm breve : desc>&8▎ &kEm breve\n" +
                                "§7&kEm breve terá algum servidor aqui.\n" +
                                "\n" +
                                "&cEste modo de jogo não está disponível."
                    )
                inventory.setItem(slot, item)
            } else {
                // Calcula players online em tempo real usando GameAPI
                val online = when (server.id) {
                    "bedwars" -> {
                        val world = Bukkit.getWorld("BedWars")
                        // An unloaded world counts as 0 lobby players.
                        val lobby = world?.players?.size ?: 0
                        val playing = GameAPI.getPlayerPlaying(GameList.BEDWARS)
                        playing.first + playing.second + lobby
                    }

                    "skywars" -> {
                        val world = Bukkit.getWorld("SkyWars")
                        val lobby = world?.players?.size ?: 0
                        val playing = GameAPI.getPlayerPlaying(GameList.SKYWARS)
                        playing.first + playing.second + lobby
                    }

                    else -> 0
                }

                // Cria item com informações em tempo real
                val item = AbstractUtils.getInstance()
                    .deserializeItemStack("""
                    ${server.icon} : 1 : nome>&a${server.name} : desc>&8&l▎ &8${server.category}
                    ${server.description.joinToString("\n                    ")}
                    
                    &e▶ Clique para conectar.
                    §7${online} jogando agora.
                """.trimIndent())

                val nbtItem = NBTItem(item)
                nbtItem.setString(
                    "type_${server.type}",
                    if (server.type == "lobby") server.lobbyName else server.serverName
                )
                // The slot receives the item taken back from the NBT wrapper, so the tag is
                // present when onClick reads the clicked item.
                inventory.setItem(slot, nbtItem.item)
            }
        }
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        val p = player.uniqueId
        if (player.uniqueId != p) return
        click.setCancelled(true)
        val slot = click.slot
        val item = click.item

        // Anti crash
        if ((item == null) || (item.type == Material.AIR)) return

        // The tag lookups run first, so tagged server entries are handled even if their slot
        // numbers change. Only "type_lobby" and "type_server" keys are acted on.
        val nbtItem = NBTItem(item)

        // --- Verifica primeiro se tem tag NBT
        val lobbyName = if (nbtItem.hasTag("type_lobby")) nbtItem.getString("type_lobby") else null
        val serverName =
            if (nbtItem.hasTag("type_server")) nbtItem.getString("type_server") else null

        // Se tem tag de lobby, conecta ao lobby
        if (lobbyName != null) {
            // If the named world is not loaded, the click does nothing.
            val world = Bukkit.getWorld(lobbyName) ?: return
            // Same-world check: the player gets a message instead of being teleported to the spawn
            // of the world they are already in.
            if (player.world.name == lobbyName) {
                MessageBuilder.create("&cVocê já está neste servidor.").send(player)
                return
            }

            val spawnLocation = world.spawnLocation
            spawnLocation.setWorld(world)
            MessageBuilder.create("&aConectando...").send(player)
            player.teleport(spawnLocation)
            return
        }

        // Se tem tag de servidor, envia pra ele
        if (serverName != null) {
            Main.sendServer(player, serverName)
            return
        }

        // --- Fallback: usa slots fixos
        when (slot) {
            10 -> {
                if (player.world.name == "Lobby") {
                    MessageBuilder.create("&cVocê já está neste servidor.").send(player)
                    return
                }
                MessageBuilder.create("&aConectando...").send(player)
                // The lobby world is looked up by the fixed name "Lobby".
                val world = Bukkit.getWorld("Lobby") ?: return
                val loc = world.spawnLocation
                loc.setWorld(world)
                player.teleport(loc)
            }

            19 -> {
                // Slot 19 plays a sound and sends a chat message whose click opens the store page.
                AbstractSounds.getInstance()
                    .playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                MessageBuilder.create(" \n&eAcesse nossa loja clicando &b&lAQUI &eou através de loja.rede.example\n ")
                    .clickUrl("https://loja.rede.example").send(player)
            }
        }
    }

    override fun onClose(player: Player) {
    }
}
