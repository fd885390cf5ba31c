/*
 * Implements DamageValues for the 26R1 attribute API by returning a modified clone of the item and
 * leaving the caller's stack untouched. It removes every existing attack-damage modifier from the
 * clone's meta and then adds two flat modifiers of the same amount, one for the main hand and one
 * for the off hand.
 */
package org.telreria.core.pvp

import org.bukkit.NamespacedKey
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeModifier
import org.bukkit.inventory.EquipmentSlotGroup
import org.bukkit.inventory.ItemStack

class DamageValues26R1 : DamageValues {

    override fun changeDamageValue(itemStack: ItemStack, amount: Double): ItemStack? {
        val itemClone = itemStack.clone()
        // A stack with no item meta cannot carry attribute modifiers, so the method returns null
        // instead of an unchanged copy.
        val meta = itemClone.itemMeta ?: return null

        // All attack-damage modifiers on the meta are cleared first, so the result is not the sum
        // of earlier values and the new amount.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE)

        val key = NamespacedKey("hight_core", "custom_damage")
        val mainHandModifier = AttributeModifier(
            key,
            amount,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        )
        // This needs its own key because the two modifiers sit on the same attribute; it applies
        // the same amount while the item is held in the off hand.
        val offHandModifier = AttributeModifier(
            NamespacedKey("hight_core", "custom_damage_offhand"),
            amount,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.OFFHAND
        )

        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, mainHandModifier)
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, offHandModifier)

        // The meta is edited on a copy and only takes effect once it is written back to the clone.
        itemClone.itemMeta = meta
        return itemClone
    }
}
