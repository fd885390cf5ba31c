/*
 * Keeps per-player name tags on a Bukkit server and shows them to each client through PacketEvents
 * scoreboard team packets. Each tagged player gets two FakeTeam entries: one seen by the player
 * and any listed shared viewers, and one seen by everyone else. Teams with the same look are
 * shared through TEAMS. setTag and its overloads update the cache and then call syncForPlayer for
 * every online player, which creates any team that client was not yet sent and adds the members to
 * it. handleQuit drops a leaving viewer's record of created teams.
 */
package org.telreria.core.tagger

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams
import io.github.retrooper.packetevents.adventure.serializer.legacy.LegacyComponentSerializer
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.telreria.core.commons.tagger.ResourceRegistry
import java.util.Optional

object TagUtils {

    /**
     * Teams keyed by generated name and shared by every player whose tag has the same look. An
     * entry is removed only when setTag finds it empty or on the full reset.
     */
    private val TEAMS = mutableMapOf<String, FakeTeam>()
    /**
     * Maps a player name to a triple: the team seen by the player and shared viewers, the team
     * seen by all others, and the shared viewer names.
     */
    private val CACHED_PLAYER_TEAMS = mutableMapOf<String, Triple<FakeTeam, FakeTeam, Set<String>>>()
    /**
     * Per viewer, the team names already sent with CREATE, so each team is created on a client
     * once. Keyed by the Player object.
     */
    private val clientKnownTeams = mutableMapOf<Player, MutableSet<String>>()

    fun setTag(
        playerName: String,
        prefixToPlayer: String?,
        prefixToOthersPlayers: String?,
        suffixToPlayer: String?,
        suffixToOthersPlayers: String?,
        weight: Int,
        imageName: String? = null,
        imageNameForOthers: String? = imageName,
        sharedViewers: Set<String> = emptySet()
    ) {
        // A null text becomes empty before colouring, so a missing prefix or suffix still yields a
        // usable team.
        val pSelf = color(prefixToPlayer ?: "")
        val sSelf = color(suffixToPlayer ?: "")
        val pOthers = color(prefixToOthersPlayers ?: "")
        val sOthers = color(suffixToOthersPlayers ?: "")

        val imageCharSelf = ResourceRegistry.getTagUnicode(imageName)
        val imageCharOthers = ResourceRegistry.getTagUnicode(imageNameForOthers)

        // Detaches the player from previous teams and drops any team left empty from TEAMS. No
        // packets are sent for the old teams here.
        val oldTeams = CACHED_PLAYER_TEAMS.remove(playerName)
        if (oldTeams != null) {
            oldTeams.first.members.remove(playerName)
            oldTeams.second.members.remove(playerName)
            if (oldTeams.first.members.isEmpty()) TEAMS.remove(oldTeams.first.name)
            if (oldTeams.second.members.isEmpty()) TEAMS.remove(oldTeams.second.name)
        }

        // Both calls return the same team when the self and others looks match.
        val newSelf = getOrCreateTeam(pSelf, sSelf, weight, imageCharSelf, imageName)
        val newOthers = getOrCreateTeam(pOthers, sOthers, weight, imageCharOthers, imageNameForOthers)

        newSelf.addMember(playerName)
        newOthers.addMember(playerName)

        CACHED_PLAYER_TEAMS[playerName] = Triple(newSelf, newOthers, sharedViewers)
        // Every online viewer gets a full resync, which resends ADD_ENTITIES for every cached
        // player, not only this one.
        for (target in Bukkit.getOnlinePlayers()) {
            syncForPlayer(target)
        }
    }

    fun setTag(player: String, prefix: String?, suffix: String?, sortPriority: Int) {
        // Same text for the player and for others, with no image and no shared viewers.
        setTag(player, prefix, prefix, suffix, suffix, sortPriority, null, null)
    }

    fun setTagWithImage(player: String, imageName: String, fallbackPrefix: String?, suffix: String?, sortPriority: Int) {
        setTag(player, fallbackPrefix, fallbackPrefix, suffix, suffix, sortPriority, imageName, imageName)
    }

    fun setTagWithImage(
        player: String,
        imageName: String,
        imageNameForOthers: String? = imageName,
        fallbackPrefixToPlayer: String?,
        fallbackPrefixToOthers: String?,
        suffixToPlayer: String?,
        suffixToOthers: String?,
        sortPriority: Int,
        sharedViewers: Set<String> = emptySet()
    ) {
        setTag(
            player, fallbackPrefixToPlayer, fallbackPrefixToOthers,
            suffixToPlayer, suffixToOthers, sortPriority,
            imageName, imageNameForOthers, sharedViewers
        )
    }

    fun getTag(playerName: String): String? {
        val teams = CACHED_PLAYER_TEAMS[playerName] ?: return null
        val team = teams.second
        // Reads the view for others and returns the image name if set, else the coloured prefix.
        // The viewer's pack support is not checked.
        return team.imageName ?: team.prefix
    }

    fun getTag(whoSee: Player, playerName: String): String? {
        val teams = CACHED_PLAYER_TEAMS[playerName] ?: return null
        // Uses the same self-or-shared rule and image choice as syncForPlayer, so the result
        // matches what this viewer's client was sent.
        val teamToView = if (whoSee.name == playerName || teams.third.contains(whoSee.name)) teams.first else teams.second
        val isSupported = PackSpigotAPI.isSupported(whoSee)
        return if (isSupported && teamToView.imageChar != null) "§f${teamToView.imageChar} " else teamToView.prefix
    }

    fun sendTeams(player: Player) {
        // Syncs the given player first, then resyncs every other online player.
        syncForPlayer(player)
        for (target in Bukkit.getOnlinePlayers()) {
            if (target != player) syncForPlayer(target)
        }
    }

    fun reset(playerName: String) {
        // An unknown name returns without sending anything.
        val oldTeams = CACHED_PLAYER_TEAMS.remove(playerName) ?: return
        oldTeams.first.members.remove(playerName)
        oldTeams.second.members.remove(playerName)

        for (target in Bukkit.getOnlinePlayers()) {
            // Each viewer gets REMOVE_ENTITIES for the team it was shown. The emptied teams stay
            // in TEAMS.
            val teamToRemoveFrom = if (target.name == playerName || oldTeams.third.contains(target.name)) oldTeams.first else oldTeams.second
            val removeEntitiesPacket = WrapperPlayServerTeams(teamToRemoveFrom.name, WrapperPlayServerTeams.TeamMode.REMOVE_ENTITIES, Optional.empty(), listOf(playerName))
            PacketEvents.getAPI().playerManager.sendPacket(target, removeEntitiesPacket)
        }
    }

    fun reset() {
        for (target in Bukkit.getOnlinePlayers()) {
            // Viewers with no record were never sent a team, so they get no REMOVE.
            val viewerTeams = clientKnownTeams[target] ?: continue
            for (teamName in viewerTeams) {
                val removePacket = WrapperPlayServerTeams(teamName, WrapperPlayServerTeams.TeamMode.REMOVE, Optional.empty(), emptyList<String>())
                PacketEvents.getAPI().playerManager.sendPacket(target, removePacket)
            }
        }
        clientKnownTeams.clear()
        CACHED_PLAYER_TEAMS.clear()
        TEAMS.clear()
    }

    fun handleQuit(player: Player) {
        // A later sync for this viewer starts with an empty set and sends CREATE again for every
        // team.
        clientKnownTeams.remove(player)
    }

    private fun syncForPlayer(target: Player) {
        val viewerTeams = clientKnownTeams.getOrPut(target) { mutableSetOf() }
        val isSupported = PackSpigotAPI.isSupported(target)

        for ((memberName, teams) in CACHED_PLAYER_TEAMS) {
            val selfTeam = teams.first
            val othersTeam = teams.second
            val sharedViewers = teams.third

            // The player and the shared viewers see the self team; everyone else sees the others
            // team.
            val teamToView = if (memberName == target.name || sharedViewers.contains(target.name)) selfTeam else othersTeam
            // On a supported client the image char, in white and followed by a space, replaces the
            // prefix.
            val finalPrefix = if (isSupported && teamToView.imageChar != null) "§f${teamToView.imageChar} " else teamToView.prefix

            // 1. Cria o time caso nunca tenha sido enviado ao receptor
            if (!viewerTeams.contains(teamToView.name)) {
                // The team name also serves as its display name. Because names come from prefix,
                // suffix and image char, a changed look yields a new name and a new CREATE rather
                // than an update.
                val teamInfo = WrapperPlayServerTeams.ScoreBoardTeamInfo(
                    LegacyComponentSerializer.legacySection().deserialize(teamToView.name),
                    LegacyComponentSerializer.legacySection().deserialize(finalPrefix),
                    LegacyComponentSerializer.legacySection().deserialize(teamToView.suffix),
                    WrapperPlayServerTeams.NameTagVisibility.ALWAYS,
                    WrapperPlayServerTeams.CollisionRule.NEVER,
                    getAdventureColor(teamToView.nameColor),
                    WrapperPlayServerTeams.OptionData.ALL
                )
                val createPacket = WrapperPlayServerTeams(teamToView.name, WrapperPlayServerTeams.TeamMode.CREATE, Optional.of(teamInfo), emptyList<String>())
                PacketEvents.getAPI().playerManager.sendPacket(target, createPacket)
                viewerTeams.add(teamToView.name)
            }

            // 2. Coloca o jogador dentro do time
            val addPacket = WrapperPlayServerTeams(teamToView.name, WrapperPlayServerTeams.TeamMode.ADD_ENTITIES, Optional.empty(), listOf(memberName))
            PacketEvents.getAPI().playerManager.sendPacket(target, addPacket)
        }
    }

    private fun getOrCreateTeam(prefix: String, suffix: String, sortPriority: Int, imageChar: String? = null, imageName: String? = null): FakeTeam {
        // The match uses isSimilar on prefix, suffix and image char without the priority, so a
        // reused team keeps the name built from the priority it was created with.
        val existing = TEAMS.values.firstOrNull { it.isSimilar(prefix, suffix, imageChar) }
        if (existing != null) return existing
        val teamName = getNameFromInput(sortPriority, prefix + suffix + (imageChar ?: ""))
        val newTeam = FakeTeam(prefix, suffix, teamName, imageChar, imageName)
        TEAMS[newTeam.name] = newTeam
        return newTeam
    }

    private fun getNameFromInput(sortPriority: Int, prefix: String): String {
        // Inverts the priority so higher values sort first by name: weight 100 gives "9899" and
        // weight 0 gives "9999".
        val sortingComponent: String = java.lang.String.format("%04d", (9999 - sortPriority))
        // Hex of the hash is at most eight digits, so a four-digit sort part gives at most 13
        // characters.
        val uniqueComponent: String = Integer.toHexString(prefix.hashCode()).replace("-", "")
        var teamName = "${sortingComponent}_$uniqueComponent"
        if (teamName.length > 16) teamName = teamName.substring(0, 16)
        return teamName
    }

    private fun color(text: String): String {
        // Only & followed by a valid code is converted, so "&aVIP" becomes "§aVIP".
        return ChatColor.translateAlternateColorCodes('&', text)
    }

    private fun getAdventureColor(chatColor: ChatColor): NamedTextColor {
        // Formatting values such as BOLD have no colour name and fall back to white.
        return NamedTextColor.NAMES.value(chatColor.name.lowercase()) ?: NamedTextColor.WHITE
    }
}
