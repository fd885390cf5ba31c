/*
 * Sells VIP plan upgrades paid for in gems. A fixed table maps each current group to the next
 * group, an item name and a price. getNextUpgrade and canUpgrade both use that table. upgradeVip
 * looks up the step, checks the profile's gems and deducts the price, then saves the profile and
 * messages the player. It then publishes a setvip command over Redis and opens a confirmation
 * book. The groups are resolved once, when the object is first initialized, and `!!` throws if any
 * named group is missing.
 */
package org.telreria.core.player

import me.mulinfrc.perms.api.EPermsProvider
import me.mulinfrc.perms.api.interfaces.EPerms
import me.mulinfrc.perms.api.interfaces.Group
import net.md_5.bungee.api.chat.BaseComponent
import org.bukkit.entity.Player
import org.telreria.core.commons.database.redis.RedisUtils
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.player.ProfileExtending.getPlayer
import org.telreria.core.utils.BookAPI

object VipUpgradeManager {

    val ePerms: EPerms = EPermsProvider.getProvider()

    /**
     * There are two steps: vip to mvp costs 2500 and mvp to mvpp costs 5200. A group with no
     * entry, such as mvpp, gets null from getNextUpgrade.
     */
    private val upgrades = listOf<VipUpgrade>(
        VipUpgrade(
            ePerms.getGroup("vip")!!,
            ePerms.getGroup("mvp")!!,
            "ORANGE_WOOL",
            2500L
        ),
        VipUpgrade(
            ePerms.getGroup("mvp")!!,
            ePerms.getGroup("mvpp")!!,
            "LIGHT_BLUE_WOOL",
            5200L
        )
    )

    fun getNextUpgrade(currentVip: Group): VipUpgrade? {
        // Returns the first entry whose currentVip equals the given group.
        return upgrades.find { it.currentVip == currentVip }
    }

    fun canUpgrade(currentVip: Group): Boolean {
        return getNextUpgrade(currentVip) != null
    }

    fun openBook(player: Player, vip: String) {
        // Builds a single book page of colour-coded lines with a clickable link, as a
        // BaseComponent array that is spread into addPage.
        val page = MessageBuilder
            .create()
            .append("&aYAY! Sua compra foi aprovada!").append("\n")
            .append("\n")
            .append("\n")
            .append("&0Agora você possui o plano $vip&0.").append("\n")
            .append("\n")
            .append("\n")
            .append("\n")
            .append("&7Caso você precise de ajuda, entre em contato através de nosso suporte clicando ")
            .append("&0&naqui").clickUrl("https://discord.server.example").append("&7.")
            .build<Array<BaseComponent>>()

        BookAPI()
            .title("VIP Atualizado")
            .addPage(*page)
            .open(player)
    }

    fun upgradeVip(profile: Profile, currentVip: Group) {
        // The profile must have an online player; `!!` throws here, outside the try.
        val player = profile.getPlayer()!!
        val upgrade = getNextUpgrade(currentVip)
            ?: return

        // With 2400 gems and the vip step priced at 2500, the method returns silently with no
        // message. An equal balance passes.
        if (profile.gems!! < upgrade.price) {
            return
        }

        try {
            // With 3000 gems, 500 remain after the vip-to-mvp step.
            profile.gems = profile.gems!! - upgrade.price
            profile.saveAsync()

            // This blocks the calling thread for 2 seconds, and about 2.8 seconds in total pass
            // before the command is published.
            Thread.sleep(2000)
            MessageBuilder
                .create("&aParabéns! A evolução do seu plano vip foi adquirida com sucesso.")
                .send(player)

            Thread.sleep(800)
            // Publishes "<uuid>:/setvip <name> <group>:true" on the commandstoexecute channel. The
            // group itself is not changed in this method.
            RedisUtils.publish(
                "redis_principal",
                "commandstoexecute",
                "${player.uniqueId}:/setvip ${player.name} ${upgrade.nextVip.name}:true"
            )

            // Strips spaces and brackets from the prefix, so "[MVP] " becomes "MVP".
            openBook(player, upgrade.nextVip.prefix.replace(" ", "").replace("[", "").replace("]", ""))
        } catch (e: Exception) {
            MessageBuilder
                .create("&cOcorreu um erro ao tentar evoluir o seu plano vip. Tente novamente mais tarde.")
                .send(player)
        }
    }

}
