/*
 * Declares player and item helpers behind type parameters for the player and item types, with one
 * shared instance kept in the companion. A platform registers its implementation with setInstance,
 * and callers then read it through getInstance or instance, both typed for Bukkit Player and
 * ItemStack.
 */
package org.telreria.core.commons.utils

import java.util.UUID
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

abstract class AbstractUtils<P, I> {

    abstract fun getCountFromMaterial(player: P, item: I): Int
    abstract fun removeItem(player: P, item: I, amount: Int): Int

    /**
     * Both deserialize overloads throw UnsupportedOperationException unless a subclass overrides
     * them.
     */
    open fun deserializeItemStack(item: String): I = throw UnsupportedOperationException("Deserialização de ItemStack não é suportada nessa plataforma.")

    open fun deserializeItemStack(player: P, item: String): I = throw UnsupportedOperationException("Deserialização de ItemStack com Player não é suportada nessa plataforma.")

    abstract fun serializeItemStack(item: I): String
    abstract fun putProfileOnSkull(uuid: UUID, head: I): I
    abstract fun putProfileOnSkull(player: P, head: I): I

    abstract fun getSkinFromPlayer(player: P): String?

    companion object {
        private var _instance: AbstractUtils<*, *>? = null

        @Suppress("UNCHECKED_CAST")
        fun getInstance(): AbstractUtils<Player, ItemStack> {
            // Throws IllegalStateException until setInstance has run; the unchecked cast does not
            // verify type arguments at runtime.
            return (_instance as? AbstractUtils<Player, ItemStack>) ?: throw IllegalStateException("AbstractUtils instance não foi setada!")
        }

        val instance: AbstractUtils<Player, ItemStack> @JvmName("instance") get() = getInstance()

        fun setInstance(instance: AbstractUtils<*, *>) {
            _instance = instance
        }
    }
}
