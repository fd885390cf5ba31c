/*
 * Immutable point in time together with x, y and z coordinates.
 */
package org.telreria.core.utils

data class Keyframe(val time: Double, val x: Double, val y: Double, val z: Double)
