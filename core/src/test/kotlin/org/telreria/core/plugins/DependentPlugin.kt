package org.telreria.core.plugins

import java.awt.image.BufferedImage
import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.imageio.ImageIO
import org.telreria.core.commons.tagger.TagRegistry
import org.telreria.core.tagger.PackSpigotAPI

/** A plugin of the network that depends on the core, as the tests play it; the stand-in server loads it from its jar. */
class DependentPlugin : Plugin() {
    /**
     * Set in start() so the list records order from the first hook on.
     */
    lateinit var calls: MutableList<String>

    override fun start() {
        calls = mutableListOf("start")
    }

    override fun load() {
        calls += "load"
    }

    override fun enable() {
        calls += "enable"
        PackSpigotAPI.init(this)
        // Reads the tag images from this plugin's own jar.
        TagRegistry.loadUnicodes(javaClass)
    }

    override fun disable() {
        calls += "disable"
    }
}

/** Calls a method of the plugin that the jar's class loader made. */
fun org.bukkit.plugin.Plugin.call(method: String, vararg args: Any?): Any? =
    javaClass.methods.first { it.name == method }.invoke(this, *args)

const val VENDOR_ANIMATION = """{"animations": [{"name": "acenar", "length": 1.0, "animators": {"cabeca": {"keyframes": [
    {"channel": "rotation", "time": 1.0, "data_points": [{"x": 90, "y": 0, "z": 0}]},
    {"channel": "rotation", "time": 0.0, "data_points": [{"x": 0, "y": 0, "z": 0}]}]}}}]}"""

/** DependentPlugin's jar: its classes, plugin.yml, a config resource, blank tag images and model files. */
fun dependentPluginJar(): File {
    val jar = File.createTempFile("TesteDependente", ".jar")
    // One blank 1x1 PNG serves as every tag image.
    val png = java.io.ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
    // Reads the compiled test classes, so they must exist before this runs. The regex takes
    // DependentPlugin.class and its $ inner classes, but not DependentPluginKt, so call() and this
    // function stay with the test's loader.
    val classes = File("target/test-classes/org/telreria/core/plugins").listFiles { f -> f.name.matches(Regex("DependentPlugin(\\$.*)?\\.class")) }!!
    // depend: [TelreriaCore] makes the server load this plugin after the core.
    val entries = classes.associate { "org/telreria/core/plugins/${it.name}" to it.readBytes() } + mapOf(
        "plugin.yml" to "name: TesteDependente\nmain: org.telreria.core.plugins.DependentPlugin\nversion: 1.0.0\ndepend: [TelreriaCore]\n".toByteArray(),
        "mensagens.yml" to "boas-vindas: Olá\n".toByteArray(),
        "tags/vip.png" to png,
        "tags/admin/ceo.png" to png,
        "models/espada.json" to """{"parent": "item/generated"}""".toByteArray(),
        "models/bedwars/loja/vendedor.bbmodel" to VENDOR_ANIMATION.toByteArray(),
    )
    // use() closes the stream, which finishes the jar before it is returned.
    JarOutputStream(jar.outputStream()).use { out ->
        entries.forEach { (name, bytes) -> out.putNextEntry(JarEntry(name)); out.write(bytes) }
    }
    return jar
}
