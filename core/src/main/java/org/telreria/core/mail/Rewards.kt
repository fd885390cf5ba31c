/*
 * Holds the fixed catalogue of reward definitions in a map keyed by id. init fills the map once,
 * and RewardManager reads it through getReward and getAllRewards. Four monthly rewards are
 * registered, each with a 30-day cooldown, a permission and one console command that adds gems.
 */
package org.telreria.core.mail

import org.telreria.core.commons.Logger
import java.util.concurrent.TimeUnit

object Rewards {

    /**
     * Not synchronized; in this code it is written only by init, so later lookups read a fixed set
     * of entries.
     */
    private val rewards = mutableMapOf<String, RewardsData>()

    fun init() {
        // Once anything is registered, repeated init calls do nothing, so the duplicate check in
        // register is not tripped by a second call.
        if (rewards.isNotEmpty()) return
        registerRewards()
        Logger.info("Carregadas ${rewards.size} entregas")
    }


    private fun registerRewards() {
        register(RewardsData(
            id = "vipGems",
            type = RewardType.MONTHLY,
            cooldownInSeconds = TimeUnit.DAYS.toSeconds(30),
            permission = "rewards.vip",
            commands = listOf("gems add {player} 250"),
            icon = "SUNFLOWER : 1",
            amount = 250,
            name = "&d250 Gems",
            lore = "&a&lO QUE SÃO GEMS?\n &dGem &7é a moeda virtual da Lumora, que pode ser\n &7usada para adquirir cosméticos e itens em toda a rede."
        ))

        register(RewardsData(
            id = "mvpGems",
            type = RewardType.MONTHLY,
            cooldownInSeconds = TimeUnit.DAYS.toSeconds(30),
            permission = "rewards.mvp",
            commands = listOf("gems add {player} 500"),
            icon = "SUNFLOWER : 1",
            amount = 500,
            name = "&d500 Gems",
            lore = "&a&lO QUE SÃO GEMS?\n &dGem &7é a moeda virtual da Lumora, que pode ser\n &7usada para adquirir cosméticos e itens em toda a rede."
        ))

        register(RewardsData(
            id = "mvpplusGems",
            type = RewardType.MONTHLY,
            cooldownInSeconds = TimeUnit.DAYS.toSeconds(30),
            permission = "rewards.mvpplus",
            commands = listOf("gems add {player} 1200"),
            icon = "SUNFLOWER : 1",
            amount = 1200,
            name = "&d1200 Gems",
            lore = "&a&lO QUE SÃO GEMS?\n &dGem &7é a moeda virtual da Lumora, que pode ser\n &7usada para adquirir cosméticos e itens em toda a rede."
        ))

        register(RewardsData(
            id = "creatorsGems",
            type = RewardType.MONTHLY,
            cooldownInSeconds = TimeUnit.DAYS.toSeconds(30),
            permission = "rewards.creators",
            commands = listOf("gems add {player} 1500"),
            icon = "SUNFLOWER : 1",
            amount = 1500,
            name = "&d1500 Gems",
            lore = "&a&lO QUE SÃO GEMS?\n &dGem &7é a moeda virtual da Lumora, que pode ser\n &7usada para adquirir cosméticos e itens em toda a rede."
        ))
    }

    private fun register(reward: RewardsData) {
        // A blank id throws IllegalArgumentException and a duplicate id throws
        // IllegalStateException, so a bad entry fails init instead of overwriting an existing
        // reward.
        require(reward.id.isNotBlank()) { "Reward ID não pode ser vazio" }
        check(!rewards.containsKey(reward.id)) { "Reward com id '${reward.id}' já registrado" }
        rewards[reward.id] = reward
    }

    fun getReward(id: String): RewardsData? {
        return rewards[id]
    }

    fun getAllRewards(): Collection<RewardsData> {
        // Returns the map's live values view, not a copy.
        return rewards.values
    }
}
