/*
 * Holds one bone's rotation and position keyframes, each list sorted by time.
 */
package org.telreria.core.utils

data class BoneAnimation(val rotations: List<Keyframe>, val positions: List<Keyframe>)
