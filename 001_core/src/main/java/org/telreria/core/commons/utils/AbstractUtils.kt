package org.telreria.core.commons.utils

import java.util.UUID

abstract class AbstractUtils<P, I> {

    abstract fun getCountFromMaterial(player: P, item: I): Int
    abstract fun removeItem(player: P, item: I, amount: Int): Int

    open fun deserializeItemStack(item: String): I = throw UnsupportedOperationException("Deserialização de ItemStack não é suportada nessa plataforma.")

    open fun deserializeItemStack(player: P, item: String): I = throw UnsupportedOperationException("Deserialização de ItemStack com Player não é suportada nessa plataforma.")

    abstract fun serializeItemStack(item: I): String
    abstract fun putProfileOnSkull(uuid: UUID, head: I): I
    abstract fun putProfileOnSkull(player: P, head: I): I

    abstract fun getSkinFromPlayer(player: P): String?

    companion object {
        private var _instance: AbstractUtils<*, *>? = null

        @Suppress("UNCHECKED_CAST")
        fun <P, I> getInstance(): AbstractUtils<P, I> {
            return (_instance as? AbstractUtils<P, I>) ?: throw IllegalStateException("AbstractUtils instance não foi setada!")
        }

        fun setInstance(instance: AbstractUtils<*, *>) {
            _instance = instance
        }
    }
}
