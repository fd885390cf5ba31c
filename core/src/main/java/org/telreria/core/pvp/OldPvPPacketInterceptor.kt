/*
 * Netty handler that inspects each inbound message and drops repeated attacks on one entity. Only
 * packets whose class name matches one of the two interact-packet names are examined, using
 * reflection to find the target entity id and whether the action is an attack. Timestamps are kept
 * per entity id in OldPvP.entityLastHit. Any other message is passed on unchanged.
 */
package org.telreria.core.pvp

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext

class OldPvPPacketInterceptor : ChannelDuplexHandler() {

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        val packetName = msg.javaClass.simpleName
        if (packetName.contains("ServerboundInteractPacket") || packetName.contains("PacketPlayInUseEntity")) {
            var isAttack = false
            var entityId = -1

            // Scan the packet's fields for the target entity id and the attack action
            var clazz: Class<*>? = msg.javaClass
            // The walk also covers superclasses because the fields can be declared on a parent
            // class, and it stops at Object.
            while (clazz != null && clazz != Any::class.java) {
                for (f in clazz.declaredFields) {
                    f.isAccessible = true
                    val value = f.get(msg) ?: continue

                    // Every int field overwrites entityId, so the last int field found on the walk
                    // is taken as the id.
                    if (f.type == Int::class.javaPrimitiveType) {
                        entityId = value as Int
                    } else {
                        val className = value.javaClass.simpleName
                        val fullName = value.javaClass.name
                        // Any non-null field whose value's class has a simple name containing
                        // "Attack", or a full name ending in "$a", marks the packet as an attack.
                        if (className.contains("Attack", ignoreCase = true) || fullName.endsWith("\$a")) {
                            isAttack = true
                        }
                    }
                }
                clazz = clazz.superclass
            }

            // Drop attacks on the same entity that arrive within 500 ms of the previous one
            if (isAttack && entityId != -1) {
                val now = System.currentTimeMillis()
                // An entity with no record counts as last hit at 0, so its first attack goes
                // through.
                val lastHit = OldPvP.entityLastHit[entityId] ?: 0L
                if (now - lastHit < 500) {
                    // Returning without calling super drops the packet and does not update the
                    // timestamp. For example, with a last hit at 1000 a packet at 1300 is dropped
                    // (300 < 500), and one at 1600 passes and records 1600.
                    return
                } else {
                    OldPvP.entityLastHit[entityId] = now
                }
            }
        }

        super.channelRead(ctx, msg)
    }
}
