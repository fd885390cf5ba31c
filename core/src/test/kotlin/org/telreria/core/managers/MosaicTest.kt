/*
 * Exercises MosaicManager end to end against an image served over local HTTP. A 256x256 PNG of
 * four coloured quadrants is served from a JDK HttpServer, and three item frames form a 2x2 wall
 * with one corner empty. The manager is asked to build a mosaic named "logo" on that wall. The
 * test checks the colour each frame's map draws, the saved record and the stored image file. It
 * then removes every renderer and loads the mosaics with a second manager on the same directory,
 * and finally shows that a URL the server does not answer leaves neither a record nor a file.
 */
package org.telreria.core.managers

import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import org.bukkit.Location
import org.bukkit.entity.EntityType
import org.bukkit.entity.ItemFrame
import org.bukkit.inventory.meta.MapMeta
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.telreria.core.PluginServer
import org.telreria.core.tickUntil

class MosaicTest {
    private val host = PluginServer.host

    @Test
    fun `an image from a URL is cut into maps on a wall of frames, saved, and drawn again after a reload`(@TempDir dir: Path) {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        val image = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        // Quadrant i is painted at x = i % 2 * 128 and y = i / 2 * 128, so i = 3 (yellow) lands at
        // (128, 128), giving red top-left, green top-right, blue bottom-left and yellow
        // bottom-right.
        image.createGraphics().apply { colors.forEachIndexed { i, c -> color = c; fillRect(i % 2 * 128, i / 2 * 128, 128, 128) } }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/logo.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
            start()
        }
        val url = "http://127.0.0.1:${web.address.port}"
        // a 2x2 wall facing south (right is east) whose bottom-left frame is missing
        val world = host.server.getWorld("world")
        val frames = host.server.callSync {
            // The pairs place frames at x 10 and 11 and heights 70 and 69, filling top-left,
            // top-right and bottom-right; the bottom-left frame is absent, which is why blue never
            // appears in the expected colours.
            listOf(0 to 0, 1 to 0, 1 to 1).map { (x, y) -> world.spawnEntity(Location(world, 10.0 + x, 70.0 - y, 10.0), EntityType.ITEM_FRAME) as ItemFrame }
        }
        val viewer = host.join("MosaicoVe")
        val maps = { frames.map { (it.item?.itemMeta as MapMeta).mapView } }
        // Each map covers one 128-pixel quadrant, so pixel (64, 64) is the middle of that quadrant
        // and gives its solid colour.
        val drawn = { host.server.callSync { maps().map { it.render(viewer).getPixelColor(64, 64) } } }

        val manager = MosaicManager(host.plugin, dir)
        manager.create("logo", frames[0], "$url/logo.png", 2, 2)
        // The frames are not filled in the same tick as create, so this waits up to 100 ticks for
        // all three items.
        host.tickUntil(100) { frames.all { it.item != null } }
        assertEquals(listOf(Color.RED, Color.GREEN, Color.YELLOW), drawn())
        val saved = manager.get("logo")!!
        // The record keeps the world name, the integer block position of frames[0], the size in
        // frames and the source URL.
        assertEquals(listOf("world", 10, 70, 10, 2, 2, "$url/logo.png"), saved.run { listOf(this.world, x, y, z, width, height, this.url) })
        // The whole source image is stored at its full 256x256 size under images/<name>.png, not
        // as cut pieces.
        assertEquals(listOf(256, 256), ImageIO.read(dir.resolve("images/logo.png").toFile()).let { listOf(it.width, it.height) })

        // after a restart the maps have no renderer until the mosaics are loaded again
        host.server.runSync { maps().forEach { m -> m.renderers.forEach { m.removeRenderer(it) } } }
        // A map with no renderer yields fully transparent pixels, Color(0, true), for each of the
        // three frames.
        assertEquals(List(3) { Color(0, true) }, drawn())
        // A new manager on the same directory attaches renderers from what is on disk; drawing
        // resumes only after some ticks, hence the wait on the first frame.
        MosaicManager(host.plugin, dir).loadAll()
        host.tickUntil(100) { drawn()[0] == Color.RED }
        assertEquals(listOf(Color.RED, Color.GREEN, Color.YELLOW), drawn())

        // Nothing serves sumida.png, so after 10 ticks the failed download must have left no
        // record and no stored file.
        manager.create("sumida", frames[0], "$url/sumida.png", 1, 1)
        host.waitTicks(10)
        assertNull(manager.get("sumida"))
        assertEquals(false, Files.exists(dir.resolve("images/sumida.png")))
        web.stop(0)
    }
}
