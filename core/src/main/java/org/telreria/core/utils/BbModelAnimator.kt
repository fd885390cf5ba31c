/*
 * Reads the `.bbmodel` JSON packed in the plugin's own jar and plays one named animation on an
 * armor stand by rewriting its head pose once per server tick. `playAnimation` loads and parses
 * the model on every call and selects the animation by name. It then starts a repeating task that
 * turns ticks into seconds and linearly interpolates the first bone's rotation keyframes. The task
 * removes the armor stand once the animation's length has elapsed.
 */
package org.telreria.core.utils

import com.google.gson.JsonParser
import org.bukkit.entity.ArmorStand
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.EulerAngle
import java.io.File
import java.io.InputStreamReader
import java.util.jar.JarFile

object BbModelAnimator {
    /**
     * `length` is in seconds; `bones` maps bone name to its keyframes, in the order the names
     * appear in the file.
     */
    class AnimResult(val length: Double, val bones: Map<String, BoneAnimation>)

    /**
     * Yields null when the jar path cannot be resolved, the entry is absent or the model lacks
     * "animations"; missing keyframe fields throw instead.
     */
    private fun loadAnimationsFromJar(plugin: Plugin, game: String, modelPath: String): Map<String, AnimResult>? {
        val jarFile = try {
            // Opens the jar the plugin class was loaded from, located through its code source URI.
            JarFile(File(plugin.javaClass.protectionDomain.codeSource.location.toURI()))
        } catch (_: Exception) {
            return null
        }

        val entryPath = "models/$game/$modelPath.bbmodel"
        val modelJson = jarFile.use {
            // The early return still passes through `use`, so the jar is closed.
            val jarEntry = jarFile.getJarEntry(entryPath) ?: return null
            InputStreamReader(jarFile.getInputStream(jarEntry)).use { JsonParser.parseReader(it).asJsonObject }
        }

        if (!modelJson.has("animations")) return null
        val result = LinkedHashMap<String, AnimResult>()
        val animArray = modelJson.getAsJsonArray("animations")

        for (animElem in animArray) {
            val animObj = animElem.asJsonObject
            val animName = animObj.get("name").asString
            // An animation without a "length" runs for one second.
            val length = if (animObj.has("length")) animObj.get("length").asDouble else 1.0

            val bonesMap = LinkedHashMap<String, BoneAnimation>()
            if (animObj.has("animators")) {
                val animatorsObj = animObj.getAsJsonObject("animators")
                for (boneName in animatorsObj.keySet()) {
                    val animatorObj = animatorsObj.getAsJsonObject(boneName)

                    val rotList = ArrayList<Keyframe>()
                    val posList = ArrayList<Keyframe>()

                    if (animatorObj.has("keyframes")) {
                        for (kfElem in animatorObj.getAsJsonArray("keyframes")) {
                            val kfObj = kfElem.asJsonObject
                            val time = kfObj.get("time").asDouble
                            val channel = kfObj.get("channel").asString

                            // Only the first data point is read, and keyframes on channels other
                            // than rotation and position are dropped.
                            val dataPoint = kfObj.getAsJsonArray("data_points").get(0).asJsonObject
                            val x = dataPoint.get("x").asDouble
                            val y = dataPoint.get("y").asDouble
                            val z = dataPoint.get("z").asDouble

                            val kf = Keyframe(time, x, y, z)

                            if (channel == "rotation") rotList.add(kf)
                            if (channel == "position") posList.add(kf)
                        }
                    }
                    // Time ordering is required because `interpolateKeyframes` finds neighbours by
                    // scanning the list in order.
                    bonesMap[boneName] = BoneAnimation(
                        rotList.sortedBy { it.time },
                        posList.sortedBy { it.time }
                    )
                }
            }
            // A repeated animation name replaces the earlier entry.
            result[animName] = AnimResult(length, bonesMap)
        }
        return result
    }

    fun playAnimation(
        plugin: Plugin,
        entity: ArmorStand,
        game: String,
        modelPath: String,
        animationName: String,
    ) {
        // Missing jars, models or animation names end the call without scheduling anything.
        val animations = loadAnimationsFromJar(plugin, game, modelPath) ?: return
        val animData = animations[animationName] ?: return

        object : BukkitRunnable() {
            var currentTick = 0
            /**
             * At 20 ticks per second, a length of 1.5 gives 30, and since the check uses `>`,
             * frames run for ticks 0 through 30.
             */
            val totalTicks = (animData.length * 20).toInt()

            override fun run() {
                if (currentTick > totalTicks || entity.isDead) {
                    // Playback is one-shot: finishing removes the armor stand itself.
                    entity.remove()
                    cancel()
                    return
                }

                val currentTimeSec = currentTick / 20.0
                // Only the first bone's rotation drives the head pose
                val firstBone = animData.bones.values.firstOrNull()

                if (firstBone != null) {
                    val currentRot = interpolateKeyframes(firstBone.rotations, currentTimeSec)
                    // Keyframe values are treated as degrees.
                    entity.headPose = EulerAngle(
                        Math.toRadians(currentRot.x),
                        Math.toRadians(currentRot.y),
                        Math.toRadians(currentRot.z)
                    )
                }
                currentTick++
            }
        }.runTaskTimer(plugin, 0L, 1L)
    }

    /**
     * Values are clamped at both ends: a time before the first key returns the first key, and a
     * time after the last returns the last.
     */
    private fun interpolateKeyframes(keys: List<Keyframe>, time: Double): Keyframe {
        if (keys.isEmpty()) return Keyframe(time, 0.0, 0.0, 0.0)
        if (keys.size == 1) return keys.first()

        // For keys x=0 at 0s and x=90 at 1s, time 0.25 gives alpha 0.25 and x 22.5.
        val past = keys.lastOrNull { it.time <= time } ?: keys.first()
        val future = keys.firstOrNull { it.time > time } ?: keys.last()

        // Covers the clamped cases, where both neighbours are the same key and the division below
        // would divide by zero.
        if (past == future) return past

        val alpha = (time - past.time) / (future.time - past.time)
        return Keyframe(
            time,
            past.x + (future.x - past.x) * alpha,
            past.y + (future.y - past.y) * alpha,
            past.z + (future.z - past.z) * alpha
        )
    }
}
