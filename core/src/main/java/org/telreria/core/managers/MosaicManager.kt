/*
 * Builds an image mosaic across a grid of item frames and brings it back after a restart. create
 * downloads the image and scales it to 128 pixels per frame off the main thread, keeps a PNG copy,
 * then places one map per frame on the main thread and records the placement in mosaics.yml.
 * loadAll later reads every entry and calls restore, which attaches tiles cut from the stored PNG
 * to the recorded map ids. The start frame is always treated as the top-left corner: columns run
 * along getRight(facing) and rows run down in Y. The shared config tree root is re-read from disk
 * by get, delete and loadAll, and save writes it back at once.
 */
package org.telreria.core.managers

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.ItemFrame
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.MapMeta
import org.bukkit.map.MapView
import org.bukkit.plugin.java.JavaPlugin
import org.telreria.core.libs.configurate.CommentedConfigurationNode
import org.telreria.core.libs.configurate.yaml.YamlConfigurationLoader

/**
 * plugin is used only to schedule tasks; dataDirectory holds mosaics.yml and the images folder.
 */
class MosaicManager(
    private val plugin: JavaPlugin,
    private val dataDirectory: Path
) {

    /**
     * One stored mosaic: x, y and z are the block of the top-left frame, width and height count
     * frames, and mapIds is in row-major order (index y*width+x), with -1 where no frame was found
     * at placement time.
     */
    data class MosaicData(
        val id: String,
        val world: String,
        val x: Int,
        val y: Int,
        val z: Int,
        val width: Int,
        val height: Int,
        val url: String,
        val mapIds: MutableList<Int> = mutableListOf()
    )

    private val configFile =
        dataDirectory.resolve("mosaics.yml")

    /**
     * Created when the manager is built, so later PNG writes never need to create it; each mosaic
     * is kept as "<id>.png".
     */
    private val imagesDirectory =
        dataDirectory.resolve("images").apply {
            Files.createDirectories(this)
        }

    private val loader =
        YamlConfigurationLoader.builder()
            .path(configFile)
            .build()

    /**
     * Replaced with a fresh read by get, delete and loadAll, so edits must reach disk through
     * saveFile before any of those run; save does this immediately.
     */
    private var root: CommentedConfigurationNode =
        loader.load()

    private fun saveFile() {
        loader.save(root)
    }

    /**
     * Sends a User-Agent header and uses 5-second connect and read timeouts. ImageIO.read returns
     * null for data it cannot decode, and create then stops without saving anything; network
     * errors throw and are caught in create.
     */
    private fun downloadImage(url: String): BufferedImage? {

        val connection = URL(url).openConnection()

        connection.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0"
        )

        connection.connectTimeout = 5000
        connection.readTimeout = 5000

        // use closes the stream even when decoding throws.
        return connection.getInputStream().use {
            ImageIO.read(it)
        }
    }

    private fun getImagePath(id: String): Path {
        return imagesDirectory.resolve("$id.png")
    }

    /**
     * Stores the already resized image, so restore can split it directly without downloading or
     * resizing; an existing file for the same id is overwritten.
     */
    private fun saveImage(id: String, image: BufferedImage) {
        val file = getImagePath(id)

        ImageIO.write(
            image,
            "png",
            file.toFile()
        )
    }

    private fun loadSavedImage(id: String): BufferedImage? {
        val file = getImagePath(id)

        if (!Files.exists(file)) return null

        return ImageIO.read(file.toFile())
    }

    private fun deleteSavedImage(id: String) {
        val file = getImagePath(id)

        Files.deleteIfExists(file)
    }

    /**
     * Example: width 3 and height 2 scale the image to 384×256 pixels and split it into 6 tiles. A
     * zero or negative size makes the BufferedImage constructor throw, and the catch below only
     * prints it.
     */
    fun create(
        id: String,
        startFrame: ItemFrame,
        url: String,
        width: Int,
        height: Int
    ) {

        // Download and pixel work run off the main thread; world and entity access is confined to
        // the inner runTask, which runs on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {

            try {

                val originalImage = downloadImage(url)
                    ?: return@Runnable

                val resizedImage = resize(
                    originalImage,
                    128 * width,
                    128 * height
                )

                saveImage(id, resizedImage)

                val tiles = split(
                    resizedImage,
                    width,
                    height
                )

                // This task runs later on its own, so exceptions thrown inside it are not caught
                // by the surrounding try.
                Bukkit.getScheduler().runTask(plugin, Runnable {

                    val placedMapIds =
                        placeTiles(
                            startFrame,
                            tiles,
                            width,
                            height
                        )

                    // The recorded position is the start frame's block, which every grid walk
                    // treats as the top-left cell.
                    val mosaic = MosaicData(
                        id = id,
                        world = startFrame.world.name,
                        x = startFrame.location.blockX,
                        y = startFrame.location.blockY,
                        z = startFrame.location.blockZ,
                        width = width,
                        height = height,
                        url = url,
                        mapIds = placedMapIds.toMutableList()
                    )

                    save(mosaic)
                })

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })
    }

    /**
     * Restores run 40 ticks after the call. Each key is read through get, which re-reads the file,
     * and entries that get rejects are skipped.
     */
    fun loadAll() {

        root = loader.load()

        Bukkit.getScheduler().runTaskLater(
            plugin,
            Runnable {

                root.node("mosaics")
                    .childrenMap()
                    .keys
                    .forEach { key ->

                        val id = key.toString()

                        val data =
                            get(id)
                                ?: return@forEach

                        // HIER wird restore() genutzt
                        restore(data)
                    }

            },
            40L
        )
    }

    /**
     * Puts map items back into frames from existing map ids without touching any images. It uses
     * the same y*width+x indexing as placeTiles and skips cells with no frame, no stored id or a
     * map that cannot be resolved.
     */
    fun load(
        startFrame: ItemFrame,
        width: Int,
        height: Int,
        mapIds: List<Int>
    ) {

        val facing = startFrame.facing
        val right = getRight(facing)

        for (y in 0 until height) {

            for (x in 0 until width) {

                val frame =
                    findRelativeFrame(
                        startFrame,
                        right,
                        x,
                        y
                    ) ?: continue

                val index = y * width + x

                if (index >= mapIds.size) continue

                val mapId = mapIds[index]

                val mapView =
                    getMapView(mapId)
                        ?: continue

                frame.item =
                    createMapItem(
                        getMapViewId(mapView)
                    )
            }
        }
    }

    /**
     * The start frame is looked up by block position alone, without checking facing. If the world
     * is not loaded or the frame is gone, the frames are left as they are, but the config entry
     * and PNG are still removed.
     */
    fun delete(id: String) {

        root = loader.load()

        val mosaic = get(id) ?: return

        val world = Bukkit.getWorld(mosaic.world)

        if (world != null) {

            val frame =
                world.entities
                    .filterIsInstance<ItemFrame>()
                    .firstOrNull {

                        it.location.blockX == mosaic.x &&
                                it.location.blockY == mosaic.y &&
                                it.location.blockZ == mosaic.z
                    }

            if (frame != null) {

                clear(
                    frame,
                    mosaic.width,
                    mosaic.height
                )
            }
        }

        root.node("mosaics", id).set(null)

        saveFile()

        deleteSavedImage(id)
    }

    /**
     * Sets each found frame's rotation to NONE and empties it; the frame entities themselves stay.
     */
    fun clear(
        startFrame: ItemFrame,
        width: Int,
        height: Int
    ) {

        val facing = startFrame.facing
        val right = getRight(facing)

        for (y in 0 until height) {
            for (x in 0 until width) {

                val frame =
                    findRelativeFrame(
                        startFrame,
                        right,
                        x,
                        y
                    )

                if (frame != null) {

                    frame.rotation =
                        org.bukkit.Rotation.NONE

                    frame.item = null
                }
            }
        }
    }

    /**
     * Returns null for an absent node, a missing world or url, or a non-positive size. An absent
     * width or height node reads as 0 and is rejected by the size check.
     */
    fun get(id: String): MosaicData? {

        root = loader.load()

        val node = root.node("mosaics", id)

        if (node.virtual()) {
            return null
        }

        val world =
            node.node("world").string
                ?: return null

        val url =
            node.node("url").string
                ?: return null

        val width =
            node.node("width").int

        val height =
            node.node("height").int

        if (width <= 0 || height <= 0) {
            return null
        }

        val x =
            node.node("x").int

        val y =
            node.node("y").int

        val z =
            node.node("z").int

        // A missing maps list becomes empty, and restore then changes nothing for that mosaic.
        val mapIds =
            node.node("maps")
                .getList(
                    Int::class.javaObjectType
                )
                ?.toMutableList()
                ?: mutableListOf()

        return MosaicData(
            id = id,
            world = world,
            x = x,
            y = y,
            z = z,
            width = width,
            height = height,
            url = url,
            mapIds = mapIds
        )
    }

    /**
     * Writes every field under mosaics.<id>, replacing any earlier entry with that id, then
     * flushes the whole tree to disk.
     */
    private fun save(mosaic: MosaicData) {

        val node =
            root.node("mosaics", mosaic.id)

        node.node("world").set(mosaic.world)

        node.node("x").set(mosaic.x)
        node.node("y").set(mosaic.y)
        node.node("z").set(mosaic.z)

        node.node("width").set(mosaic.width)
        node.node("height").set(mosaic.height)

        node.node("url").set(mosaic.url)

        node.node("maps").setList(
            Int::class.javaObjectType,
            mosaic.mapIds
        )

        saveFile()
    }

    /**
     * Walks the grid row by row and gives each found frame a new map with tracking off, CLOSE
     * scale and only this tile's renderer. A missing frame adds -1 so later ids stay aligned with
     * tile indices: for width 2, height 1 with the second frame missing, the result is [id, -1].
     */
    private fun placeTiles(
        startFrame: ItemFrame,
        tiles: List<BufferedImage>,
        width: Int,
        height: Int
    ): List<Int> {

        val mapIds = mutableListOf<Int>()

        val facing = startFrame.facing
        val right = getRight(facing)

        for (y in 0 until height) {
            for (x in 0 until width) {

                val frame =
                    findRelativeFrame(
                        startFrame,
                        right,
                        x,
                        y
                    ) ?: run { mapIds.add(-1); continue }

                // split produces tiles in the same row-major order, so this index picks the tile
                // for this cell.
                val tile =
                    tiles[y * width + x]

                val mapView =
                    Bukkit.createMap(frame.world)

                mapView.isTrackingPosition = false
                mapView.isUnlimitedTracking = false

                mapView.scale =
                    org.bukkit.map.MapView.Scale.CLOSE

                // Copying the renderers first means removeRenderer never changes the list being
                // iterated.
                mapView.renderers.toList()
                    .forEach {
                        mapView.removeRenderer(it)
                    }

                mapView.addRenderer(
                    SingleImageRenderer(tile)
                )

                val mapId =
                    getMapViewId(mapView)

                frame.item =
                    createMapItem(mapId)

                mapIds.add(mapId)
            }
        }

        return mapIds
    }

    /**
     * Moves up whenever a same-facing frame exists above, otherwise left (the opposite of
     * getRight), and stops when neither exists. Each step raises Y or moves left, so the loop
     * ends; on a ragged arrangement the result depends on checking up before left.
     */
    fun findTopLeft(frame: ItemFrame): ItemFrame {

        var current = frame

        while (true) {

            val up =
                current.findAdjacentFrame(
                    BlockFace.UP
                )

            if (up != null) {
                current = up
                continue
            }

            val left =
                current.findAdjacentFrame(
                    getRight(current.facing).opposite()
                )

            if (left != null) {
                current = left
                continue
            }

            break
        }

        return current
    }

    private fun BlockFace.opposite(): BlockFace {
        return oppositeFace
    }

    /**
     * Considers only frames within 6 blocks of the eye and picks the one whose unit direction from
     * the eye is closest to the view direction. Choice is by angle only, and null is returned only
     * when no frame is in range.
     */
    fun getFramePlayerIsLooking(player: Player): ItemFrame? {

        val eyeLocation =
            player.eyeLocation

        val direction =
            eyeLocation.direction.normalize()

        return player.world.entities
            .filterIsInstance<ItemFrame>()
            .filter { frame ->
                frame.location.distance(eyeLocation) <= 6.0
            }
            .minByOrNull { frame ->

                val toFrame =
                    frame.location
                        .toVector()
                        .subtract(eyeLocation.toVector())
                        .normalize()

                toFrame.distance(direction)
            }
    }

    /**
     * Scans all entities in the world and matches a frame with the same facing one block away in
     * the given direction.
     */
    private fun ItemFrame.findAdjacentFrame(
        direction: BlockFace
    ): ItemFrame? {

        val targetX =
            location.blockX + direction.modX

        val targetY =
            location.blockY + direction.modY

        val targetZ =
            location.blockZ + direction.modZ

        return world.entities
            .filterIsInstance<ItemFrame>()
            .firstOrNull {

                it.facing == this.facing &&
                        it.location.blockX == targetX &&
                        it.location.blockY == targetY &&
                        it.location.blockZ == targetZ
            }
    }

    /**
     * Example: a start frame facing NORTH at (10, 64, 5) has right = WEST (modX -1), so x=2, y=1
     * targets (8, 63, 5). Only frames with the start frame's facing match.
     */
    private fun findRelativeFrame(
        startFrame: ItemFrame,
        right: BlockFace,
        x: Int,
        y: Int
    ): ItemFrame? {

        val targetX =
            startFrame.location.blockX +
                    right.modX * x

        val targetY =
            startFrame.location.blockY - y

        val targetZ =
            startFrame.location.blockZ +
                    right.modZ * x

        return startFrame.world.entities
            .filterIsInstance<ItemFrame>()
            .firstOrNull {

                it.facing == startFrame.facing &&
                        it.location.blockX == targetX &&
                        it.location.blockY == targetY &&
                        it.location.blockZ == targetZ
            }
    }

    /**
     * Expects the image to be at least 128*width by 128*height, which resize guarantees in create;
     * getSubimage tiles share pixel data with the source image.
     */
    private fun split(
        image: BufferedImage,
        width: Int,
        height: Int
    ): List<BufferedImage> {

        val list = mutableListOf<BufferedImage>()

        for (y in 0 until height) {

            for (x in 0 until width) {

                val tile =
                    image.getSubimage(
                        x * 128,
                        y * 128,
                        128,
                        128
                    )

                list.add(tile)
            }
        }

        return list
    }

    /**
     * Stretches to exactly width×height using bilinear interpolation without keeping the aspect
     * ratio; the ARGB result keeps transparency.
     */
    private fun resize(
        image: BufferedImage,
        width: Int,
        height: Int
    ): BufferedImage {

        val result = BufferedImage(
            width,
            height,
            BufferedImage.TYPE_INT_ARGB
        )

        val g = result.createGraphics()

        g.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR
        )

        g.drawImage(
            image,
            0,
            0,
            width,
            height,
            null
        )

        g.dispose()

        return result
    }

    /**
     * Takes keys from the in-memory root, though get re-reads the file for each one. The column
     * direction comes from the queried frame's facing, not from the stored start frame, and the
     * first matching id is returned.
     */
    fun getMosaicByFrame(frame: ItemFrame): String? {

        root.node("mosaics")
            .childrenMap()
            .keys
            .forEach { key ->

                val id = key.toString()

                val mosaic =
                    get(id) ?: return@forEach

                val world =
                    Bukkit.getWorld(mosaic.world)

                if (world == null) return@forEach

                if (world.name != frame.world.name) return@forEach

                for (y in 0 until mosaic.height) {

                    for (x in 0 until mosaic.width) {

                        val targetX =
                            mosaic.x + (getRight(frame.facing).modX * x)

                        val targetY =
                            mosaic.y - y

                        val targetZ =
                            mosaic.z + (getRight(frame.facing).modZ * x)

                        if (
                            frame.location.blockX == targetX &&
                            frame.location.blockY == targetY &&
                            frame.location.blockZ == targetZ
                        ) {
                            return id
                        }
                    }
                }
            }

        return null
    }

    /**
     * Reuses the stored map ids and swaps their renderers for tiles cut from the saved PNG; map id
     * i receives tile i. If the PNG is missing nothing happens, and ids whose map cannot be
     * resolved are skipped.
     */
    fun restore(data: MosaicData) {

        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {

            try {

                val image =
                    loadSavedImage(data.id)
                        ?: return@Runnable

                val tiles =
                    split(
                        image,
                        data.width,
                        data.height
                    )

                Bukkit.getScheduler().runTask(plugin, Runnable {

                    for (i in data.mapIds.indices) {

                        if (i >= tiles.size) break

                        val mapId =
                            data.mapIds[i]

                        val mapView =
                            getMapView(mapId)
                                ?: continue

                        mapView.renderers
                            .toList()
                            .forEach {
                                mapView.removeRenderer(it)
                            }

                        mapView.addRenderer(
                            SingleImageRenderer(tiles[i])
                        )
                    }
                })

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })
    }

    /**
     * Gives the right-hand direction for someone facing the frame: a frame facing NORTH is viewed
     * looking south, so right is WEST. UP, DOWN and other faces fall back to EAST.
     */
    private fun getRight(face: BlockFace): BlockFace {

        return when (face) {

            BlockFace.NORTH -> BlockFace.WEST
            BlockFace.SOUTH -> BlockFace.EAST
            BlockFace.EAST -> BlockFace.NORTH
            BlockFace.WEST -> BlockFace.SOUTH

            else -> BlockFace.EAST
        }
    }

    // Map ids are looked up reflectively: newer APIs take an int id, older ones a short.

    @Suppress("UNCHECKED_CAST")
    private fun getMapView(id: Int): MapView? {

        // Any failure of the int lookup or call, not only a missing method, falls through to the
        // short overload; toShort keeps only the low 16 bits of larger ids.
        return try {

            // int overload
            val method =
                Bukkit::class.java.getMethod(
                    "getMap",
                    Int::class.javaPrimitiveType
                )

            method.invoke(null, id) as? MapView

        } catch (e: Exception) {

            try {

                // short overload
                val method =
                    Bukkit::class.java.getMethod(
                        "getMap",
                        Short::class.javaPrimitiveType
                    )

                method.invoke(null, id.toShort()) as? MapView

            } catch (e2: Exception) {
                null
            }
        }
    }

    /**
     * Returns 0 when getId cannot be found or invoked.
     */
    private fun getMapViewId(mapView: MapView): Int {

        return try {

            val method =
                mapView.javaClass.getMethod("getId")

            (method.invoke(mapView) as Number).toInt()

        } catch (e: Exception) {

            0
        }
    }

    private fun createMapItem(
        mapId: Int
    ): ItemStack {

        // Uses FILLED_MAP when the server has that material, otherwise MAP.
        val material =
            Material.matchMaterial("FILLED_MAP")
                ?: Material.MAP

        val item =
            ItemStack(material)

        // When the map cannot be resolved, the item is returned without a map view.
        val mapView =
            getMapView(mapId)
                ?: return item

        val meta = item.itemMeta

        if (meta is MapMeta) {

            @Suppress("DEPRECATION")
            meta.mapView = mapView

            item.itemMeta = meta
        }

        return item
    }
}
