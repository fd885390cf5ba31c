/*
 * Builds and opens a four-row profile menu for a player as soon as the object is constructed. The
 * init block gathers the player's role, linked Discord account, claimable rewards, balances, level
 * and VIP upgrade state. Each piece becomes an item built from a "MATERIAL : amount : key>value"
 * string by deserializeItemStack and is placed at a fixed slot. onClick maps those same slot
 * numbers back to sound effects, sub-menus or a Redis-published Discord link command. Slot numbers
 * in init, getUpgradeVIPStack and onClick must stay in step, and open() runs only after every item
 * is set.
 */
package org.telreria.core.menus

import java.text.SimpleDateFormat
import java.util.Locale

import me.mulinfrc.perms.api.EPermsProvider

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.redis.RedisUtils
import org.telreria.core.commons.database.tables.mysql.LinkedUsersTable
import org.telreria.core.commons.level.LevelCalculator
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.formatNumber
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.level.LevelManager
import org.telreria.core.mail.RewardManager
import org.telreria.core.mail.Rewards
import org.telreria.core.menus.profile.LevelRewardsMenu
import org.telreria.core.menus.profile.UpgradeVIPMenu
import org.telreria.core.menus.profile.joinmessages.MyJoinMessages
import org.telreria.core.menus.profile.mail.AvailableRewardsMenu
import org.telreria.core.menus.profile.preferences.LobbyPreferences
import org.telreria.core.menus.profile.statistics.BedWarsStatistics
import org.telreria.core.player.ProfileExtending.player
import org.telreria.core.player.VipUpgradeManager

/**
 * profile.player!! throws when the profile has no player attached, so this menu can only be built
 * for a profile whose player is present.
 */
class MenuProfile(val profile: Profile) : SpigotPlayerMenu(profile.player!!, "Meu Perfil", 4) {
    /**
     * Declared before the init block because Kotlin runs property initializers and init blocks in
     * source order; init formats lastJoin and firstJoin with it. It prints the day, the full
     * Portuguese month name, the year and 24-hour time.
     */
    val SDF: SimpleDateFormat = SimpleDateFormat("d 'de' MMMM 'de' yyyy, 'ás' HH:mm", Locale.forLanguageTag("pt-BR"))
    init {
        val minecraftType = if (profile.isOriginal) "§aOriginal" else "§cPirata"
        var rolePrefix = profile.prefix
        // Only a prefix of exactly "&7" is swapped for the default member label; any other prefix
        // is kept and only has its brackets stripped below.
        if (rolePrefix == "&7") {
            rolePrefix = "§7Membro"
        }



        // A null result means no linked Discord account; it decides both the lore text here and
        // whether clicking slot 19 starts linking.
        var discordProfile = LinkedUsersTable.get("uuid", profile.uuid.toString())
        val discordLinkStatus = if (discordProfile == null) "&eClique para vincular sua conta." else "&aVocê já está vinculado."


        var linkedDiscord = if (discordProfile == null) "§fUsuário vinculado: §7Nenhum" else {
            "§fUsuário vinculado: §7${discordProfile.user_username}\n§fID do usuário: §7${discordProfile.user_id}"
        }


        val userClan = "Nenhum"


        // trimIndent removes the shared indentation, so each remaining line becomes one lore line.
        // Brackets are removed from the role, so "§6[VIP]" shows as "§6VIP". gems!! throws if the
        // balance was never loaded.
        var myProfileStack : ItemStack = AbstractUtils.getInstance().deserializeItemStack("""
            PLAYER_HEAD : 1 : nome>§aInformações Pessoais : desc>§fCargo: ${rolePrefix.replace("[", "").replace("]", "")}
            §fGems: §d${profile.gems!!.formatNumber()}
            §fClan: §7$userClan
            §fMinecraft: $minecraftType
            
            §fÚltimo login: §7${SDF.format(profile.lastJoin)}
            §fCadastrado em: §7${SDF.format(profile.firstJoin)}
        """.trimIndent())

        // In a nine-column inventory, slot 10 is the second column of the second row; the third
        // row starts at slot 18.
        setItem(10, AbstractUtils.getInstance().putProfileOnSkull(player ,myProfileStack))

        // linkedDiscord can hold its own "\n", so a linked account adds two lore lines (name and
        // ID) instead of one.
        val discordLinkStack : ItemStack = AbstractUtils.getInstance().deserializeItemStack(
            ("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2I5NDg0M2QzNDBhYmFkYmQ2NDAxZWY0ZWM3NGRjZWM0YjY2OTY2MTA2NWJkMWEwMWY5YTU5MDVhODkxOWM3MiJ9fX0= : nome>§aVincule sua Conta : desc>§7Vincular sua conta do Minecraft com a do Discord\n§7garante acesso a todos os recursos do nosso discord\n§7e tem seu espaço garantido nos sorteios da\n§bAurora§7.\n         \n"+linkedDiscord+"\n\n$discordLinkStatus\n        ").trimIndent())
        setItem(19, discordLinkStack)

        // Counts only rewards the player can claim now; for example, 3 claimable out of 5 defined
        // gives 3.
        val rewardsAvailable = Rewards.getAllRewards().count { RewardManager.canClaim(player, it.id) }

        // The "(n)" suffix appears in the title only when n > 0. The plural "s" is dropped only
        // for exactly 1, so 0 reads "recompensas".
        val mailStack = """
            PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTRiMzQ5ZTc0Y2Y5YTU1YWYwMzFlMzkyYWE4MDhjNWMxNjFlMTU3YTRlYmI3ODQxNDQ4MWNhMGNiYmEyZmFlMyJ9fX0= : nome>§aCorreio${if (rewardsAvailable > 0) " §7($rewardsAvailable)" else ""} : desc>§7Neste menu, você recebe recompensas e
            §7entregas do servidor.
            
            §fVocê tem §7$rewardsAvailable §frecompensa${if (rewardsAvailable == 1) "" else "s"} no
            §fseu correio.
            
            §eClique para ver seu correio.
        """.trimIndent()
        setItem(12, AbstractUtils.getInstance().deserializeItemStack(mailStack))

        setItem(13, AbstractUtils.getInstance().deserializeItemStack("COMPARATOR : 1 : nome>§aPreferências : desc>§7Configure seu jogo da maneira que você\n§7preferir.\n\n§eClique para abrir o menu de preferências."))
        setItem(14, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOGU1OGM2YmI2M2UxYzg4OGUyNTRiMGY1ZDIxMThkNTQ0NTU2Y2IyOGYzMjA2ODZlZGNiODViNWM1Y2Q3NGEyNiJ9fX0= : nome>§aMensagens de Entrada : desc>§7Mostre aos outros jogadores que você\n§7chegou!\n\n§eClique para ver suas mensagens de entrada."))
        // onClick has no branch for slots 15, 16 or 23, so clicking these items only cancels the
        // click.
        setItem(15, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmNjZDRkMWIxNGVhMTQyZDgxYWMwNTQyYmZiZGE3ZTdiZDU3ZWI0YzA0YjhkZmIyNzkwNDViYmY5N2NhNjBhMSJ9fX0= : nome>§aAmigos : desc>§7Gerencie e veja o status\n§7dos seus amigos aqui.\n\n§eClique para ver seus amigos."))
        setItem(16, AbstractUtils.getInstance().deserializeItemStack("POTION:10 : 1 : nome>§aImpulsos : esconder>tudo : desc>§7Gerencie seus impulsos de\n§7coins e experiência.\n\n§eClique para ver seus impulsos."))

        setItem(22, AbstractUtils.getInstance().deserializeItemStack("WRITABLE_BOOK : 1 : nome>§aEstatísticas : desc>§7Visualize as suas estatísticas de cada\n§7minigame que nosso servidor oferece.\n\n§eClique para ver suas estatísticas."))

        // Both game coin balances use !!, so building the menu fails if either statistics object
        // has a null coin value.
        setItem(23, AbstractUtils.getInstance().deserializeItemStack("""
            SUNFLOWER : 1 : nome>§aSeu Saldo : desc>§7Como está sua carteira hoje?
            
            §fGems: §d${profile.gems!!.formatNumber()}
            §fCoins Bed Wars: §6${profile.bedWarsGameStatistics.coins!!.formatNumber()}
            §fCoins Sky Wars: §6${profile.skywarsStatistics.coins!!.formatNumber()}""".trimIndent()))

        // The progress bar is built from the percentage toward the next level, computed from raw
        // experience, while the level line uses the stored level.
        val levelStack = AbstractUtils.getInstance().deserializeItemStack("""
            BREWING_STAND : 1 : nome>§aSeu Nível : desc>§7Cada passo conta em sua jornada. Suba
            §7de nível à medida que você joga no servidor.
            
            §fNível: ${LevelManager.getFormattedLevel(profile.experience().level)}
            §fProgresso: ${LevelCalculator.createProgressBar(LevelCalculator.nextLevelPercentage(profile.experience().experience))}
            
            §eClique para ver mais.
        """.trimIndent())
        setItem(24, levelStack)

        // Fills slot 25 before open() so the VIP item is already in place when the menu appears.
        getUpgradeVIPStack()

        // Called last so the player never sees a partly filled inventory.
        open()
    }

    /**
     * Builds the slot-25 item from three cases: an upgrade exists, the player is in the group
     * "mvpp" with nothing above it, or the player has no upgradable VIP.
     */
    fun getUpgradeVIPStack() {
        val ePerms = EPermsProvider.getProvider()
        // The !! throws if the permissions provider has no user for this UUID or the user has no
        // primary group.
        var playerGroup = ePerms.getUser(player.uniqueId)?.primaryGroup!!
        var canUpgrade = VipUpgradeManager.canUpgrade(playerGroup)
        // nextVip is looked up only when canUpgrade is true, so it is null in the other two
        // branches.
        val nextVip = if (canUpgrade) VipUpgradeManager.getNextUpgrade(playerGroup) else null

        // The affordability line compares price with gems using a strict greater-than, so a price
        // of 500 with exactly 500 gems shows the click prompt. "Gem" stays singular only when the
        // balance converts to exactly 1.
        val description = if (canUpgrade) { // Acesso ao objeto playerGroup é seguro aqui
            """
                §7O seu plano é ${playerGroup.prefix.replace(" ", "").replace("[", "").replace("]", "")}
                
                §7Evolua agora mesmo para
                §7o plano ${nextVip!!.nextVip.prefix.replace(" ", "").replace("[", "").replace("]", "")} &7por
                §7apenas §d${nextVip.price.formatNumber()} Gems§7.
                
                §fSeu saldo: §d${profile.gems!!.formatNumber()} Gem${if (profile.gems?.toInt() == 1) "" else "s"}
                
                ${if (nextVip.price > profile.gems!!) "§cVocê não tem Gems suficientes." else "&eClique para evoluir."}
            """.trimIndent()
        } else if (playerGroup.equals(ePerms.getGroup("mvpp"))) {
            """
                §7O seu plano é ${playerGroup.prefix.replace(" ", "").replace("[", "").replace("]", "")}
                
                §7Você já está com o melhor plano
                §7do servidor.
                
                §fSeu saldo: §d${profile.gems!!.formatNumber()} Gem${if (profile.gems?.toInt() == 1) "" else "s"}
                
                §eClique para ver mais.
            """.trimIndent()
        } else {
            """
                §7Você não possui um VIP para evoluir
                §7no momento.
                
                §fSeu saldo: §d${profile.gems!!.formatNumber()} Gem${if (profile.gems?.toInt() == 1) "" else "s"}
                
                §eClique para ver mais.
            """.trimIndent()
        }

        // Slot 25 here matches the UpgradeVIPMenu branch in onClick.
        inventory.setItem(25, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : nome>§aEvolua seu VIP : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTcxZWMxMzM1Nzk5MDUwZDVmOGZhZDI4YThmNmFmOWVkMzI3Y2FlYjMwMzAxNzg2YjA4ZDAyZDY5OWZjZWI1NCJ9fX0= : desc>$description"))
    }

    /**
     * Every click is cancelled, so items can never be taken from the menu. The profile and Discord
     * link are fetched again on each click instead of reusing the values from construction, so a
     * link made while the menu is open is seen.
     */
    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            click.isCancelled = true
            val profile = Profile.get(player.uniqueId)
            val discordProfile = LinkedUsersTable.get("uuid", player.uniqueId.toString())
            // Slots without a branch fall through with the click already cancelled and no sound.
            when (click.slot) {


                // The personal-info head only plays a sound and opens nothing.
                10 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                }

                12 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    AvailableRewardsMenu(profile, "profile")
                }

                13 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    LobbyPreferences(profile)
                }

                14 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    MyJoinMessages(profile)
                }

                22 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    // The same profile is passed as both the first and the third argument.
                    BedWarsStatistics(profile, "profile", profile)
                }

                24 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    LevelRewardsMenu(profile, "profile")
                }

                25 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    UpgradeVIPMenu(profile, "profile")

                }

                // Linking starts only when no Discord account is linked; if one is linked, the
                // click just plays the sound.
                19 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    if (discordProfile == null) {
                        // The inventory is closed before the command is sent, so the player is out
                        // of the menu when the link command takes effect.
                        player.closeInventory()
                        // Envia o comando de vínculo do Discord para ser executado via Redis
                        RedisUtils.publish("redis_principal", "commandstoexecute", "${player.uniqueId}:/discord vincular:false")
                        return
                    }
                }

            }

        }
    }

    /**
     * Nothing is kept per menu, so closing needs no cleanup.
     */
    override fun onClose(player: Player) {

    }

}
