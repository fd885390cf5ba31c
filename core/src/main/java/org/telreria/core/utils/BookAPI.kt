/*
 * Builds a written book step by step: title and addPage edit a held BookMeta and return this
 * builder, and open stores the meta on the book before showing it.
 */
package org.telreria.core.utils

import net.md_5.bungee.api.chat.BaseComponent
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BookMeta

class BookAPI {
    private val book = ItemStack(Material.WRITTEN_BOOK)
    private val meta = book.itemMeta as BookMeta

    fun title(title: String) = apply { meta.title = title }

    fun addPage(vararg page: BaseComponent) = apply { meta.spigot().addPage(arrayOf(*page)) }

    fun open(player: Player) {
        book.itemMeta = meta
        player.openBook(book)
    }
}
