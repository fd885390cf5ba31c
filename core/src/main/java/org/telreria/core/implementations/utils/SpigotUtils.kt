/*
 * Implements the Bukkit side of the shared item and player utilities, for players and item stacks.
 * It counts and removes inventory items, puts skins on player heads, and turns item stacks into
 * text and back again. serializeItemStack and deserializeItemStack share one text format: the
 * material and optional durability come first, then the amount, then "key>value" options, all
 * separated by " : ". Multi-line values travel as a literal backslash-n sequence. Skin data in
 * that format is Base64 of a small JSON object whose textures.SKIN.url holds the skin address,
 * which getSkinUrl and the skin> option both read.
 */
package org.telreria.core.implementations.utils

import com.google.common.collect.Multimap
import com.google.gson.JsonParser
import com.mojang.authlib.GameProfile
import java.net.URL
import java.util.Base64
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Color
import org.bukkit.FireworkEffect
import org.bukkit.Material
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BookMeta
import org.bukkit.inventory.meta.EnchantmentStorageMeta
import org.bukkit.inventory.meta.FireworkEffectMeta
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.inventory.meta.PotionMeta
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.telreria.core.commons.Logger
import org.telreria.core.commons.utils.AbstractUtils

class SpigotUtils : AbstractUtils<Player, ItemStack>() {

    /**
     * Turns '&' colour codes into the section-sign codes the client renders. deserializeItemStack
     * runs this over the whole input line, so every option value gets colours, not just names.
     */
    private fun formatColors(text: String): String {
        return ChatColor.translateAlternateColorCodes('&', text)
    }

    /**
     * Reverses formatColors by swapping each section sign back to '&', so serialized text survives
     * the later formatColors pass in deserializeItemStack.
     */
    private fun deformatColors(text: String): String = text.replace("§", "&")


    /**
     * Sums stack amounts over every inventory slot whose material equals the item's. Durability
     * and meta are ignored, and empty slots come back as null and are skipped.
     */
    override fun getCountFromMaterial(player: Player, item: ItemStack): Int {
        var count = 0
        player.inventory.contents.forEach { if (it != null && it.type == item.type) count += it.amount }
        return count
    }

    /**
     * Walks slots in index order, clearing whole stacks while the remainder covers them, then
     * shrinks one partial stack. For example, amount 10 with matching stacks of 4 and 16 clears
     * the 4 (rest 6), leaves the 16 at 10 and returns 10. With only 7 in the inventory it returns
     * 7, the amount actually removed.
     */
    override fun removeItem(player: Player, item: ItemStack, amount: Int): Int {
        val inv = player.inventory
        var rest = amount
        for (i in 0 until inv.size) {
            val stack = inv.getItem(i) ?: continue
            if (stack.type != item.type) continue
            if (rest >= stack.amount) {
                rest -= stack.amount
                inv.clear(i)
            } else {
                // Reached once rest has dropped below the current stack's size. At zero nothing is
                // left to take, so the loop stops instead of scanning further slots.
                if (rest <= 0) break
                stack.amount -= rest
                rest = 0
            }
        }
        // The return value is the amount requested minus what could not be found.
        return amount - rest
    }

    /**
     * Items without skull meta are returned untouched.
     */
    override fun putProfileOnSkull(uuid: UUID, head: ItemStack): ItemStack {
        val meta = head.itemMeta as? SkullMeta ?: return head
        try {
            val profile = Bukkit.createPlayerProfile(uuid)
            meta.ownerProfile = profile
        } catch (e: NoSuchMethodError) {
            @Suppress("DEPRECATION")
            meta.owningPlayer = Bukkit.getOfflinePlayer(uuid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        head.itemMeta = meta
        return head
    }

    /**
     * Decodes a textures property value: Base64 to text, then parsed as JSON, then
     * textures.SKIN.url read out. Any failure, such as bad Base64, a missing key or a malformed
     * URL, prints the message and yields null.
     */
    fun getSkinUrl(base64Value: String): URL? {
        return try {
            // Decodificar o Base64 para obter o JSON do Minecraft Services
            val decodedBytes = java.util.Base64.getDecoder().decode(base64Value)
            val decodedString = String(decodedBytes)

            // Usar o Gson para pegar a URL
            val json = JsonParser.parseString(decodedString).asJsonObject
            val urlString = json.getAsJsonObject("textures")
                .getAsJsonObject("SKIN")
                .get("url").asString

            URL(urlString)
        } catch (e: Exception) {
            println("Erro ao converter o value da skin: ${e.message}")
            null
        }
    }

    /**
     * Copies the player's current skin onto the head. It reads the first "textures" property from
     * the server-side profile of the player handle, turns it into a URL with getSkinUrl, and sets
     * that URL on a fresh profile carrying the player's UUID and name. With no textures property
     * or no readable URL, the head is returned without its meta being reassigned.
     */
    override fun putProfileOnSkull(player: Player, head: ItemStack): ItemStack {
        val meta = head.itemMeta as? SkullMeta ?: return head
        try {
            val craftPlayer: CraftPlayer = player as CraftPlayer

            val handle = craftPlayer.handle

            val originalProfile = handle.gameProfile

            val currentSkin = originalProfile.properties()["textures"]
                .firstOrNull()
                ?.value() ?: return head

            val skinUrl = getSkinUrl(currentSkin) ?: return head
            val newProfile = Bukkit.createPlayerProfile(player.uniqueId, player.name)
            newProfile.textures.setSkin(skinUrl, null)
            meta.ownerProfile =  newProfile
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        head.itemMeta = meta
        return head
    }

    /**
     * The first path rebuilds the same Base64 JSON shape that serializeItemStack writes, from the
     * profile's skin URL, and returns null when no skin is set. If that API throws, it falls back
     * to calling getProfile on the player by reflection and returns the stored textures value as
     * it is.
     */
    override fun getSkinFromPlayer(player: Player): String? {
        return try {
            player.playerProfile.textures.skin?.let { url ->
                val json = """{"textures":{"SKIN":{"url":"$url"}}}"""
                java.util.Base64.getEncoder().encodeToString(json.toByteArray())
            }
        } catch (e: Exception) {
            try {
                // Usamos getMethod em vez de getDeclaredMethod para garantir que busca em super-classes/interfaces
                val getProfile = player.javaClass.getMethod("getProfile")
                val profile = getProfile.invoke(player) as com.mojang.authlib.GameProfile

                // properties() é uma Multimap; usamos .get("textures").
                val textures = profile.properties().get("textures").firstOrNull() ?: return null

                // Tentamos pegar o valor via getValue(); se falhar, tentamos value()
                try {
                    // Both accessor names are tried because Property exposes either getValue() or
                    // value(), depending on the library version on the classpath.
                    textures.javaClass.getMethod("getValue").invoke(textures) as String
                } catch (ex: Exception) {
                    textures.javaClass.getMethod("value").invoke(textures) as String
                }
            } catch (ex: Exception) {
                null
            }
        }
    }

    /**
     * Formato: MATERIAL:SUBID : QUANTIDADE : opcao>valor : opcao>valor
     */
    override fun deserializeItemStack(item: String): ItemStack {
        // An empty string stands for an empty slot and gives an AIR stack.
        if (item.isEmpty())
            return ItemStack(Material.AIR)
        // Undoes the escaping done at the end of serializeItemStack, so "desc>", "encantar>",
        // "efeito>" and "esconder>" can split their values on real newlines.
        val formattedItem = formatColors(item).replace("\\n", "\n")
        val split = formattedItem.split(" : ")
        val matSplit = split[0].split(":")
        val inputName = matSplit[0].uppercase() // Ex: STONE, CAKEBLOCK, MSG_BLOCK
        // Unknown material names fall back to STONE rather than failing.
        var material = Material.getMaterial(inputName) ?: Material.STONE
        // With an amount field that does not parse, the amount is 0. Without any amount field, it
        // is 1.
        val amount = if (split.size > 1) split[1].toIntOrNull() ?: 0 else 1

        // DEBUG: Se o material que veio da string não for o mesmo que está sendo usado
        if (material != Material.STONE && material.name != inputName) {
            Logger.info("!!! CONVERSÃO LEGADA DETECTADA !!!")
            Logger.info("Input: $inputName -> Sugestão Moderna: ${material.name}")
            Thread.dumpStack() // Imprime quem chamou esse código no console
        }

        if (material.isLegacy) {
            Logger.info("!!! ITEM LEGADO (HARDCORE) DETECTADO: ${material.name} !!!")
            Thread.dumpStack()
        }

        val itemStack = ItemStack(material, amount)
        // A second colon-separated part, as in "WOOL:14", is read as durability only if it parses
        // as a short.
        if (matSplit.size > 1) matSplit[1].toShortOrNull()?.let { itemStack.durability = it }

        // Materials without meta, such as AIR, are returned without their options applied.
        val meta = itemStack.itemMeta ?: return itemStack
        val list = ArrayList<String?>()
        // Options start at index 2, after the material and amount fields. Unknown keys are
        // ignored, and lore lines collect across every "desc>" option before being set once.
        for (i in 2 until split.size) {
            val opt: String = split[i]
            if (opt.startsWith("nome>")) meta.setDisplayName(formatColors(opt.substringAfter(">")))
            else if (opt.startsWith("desc>")) list.addAll(opt.substringAfter(">").split("\n")
                .map { formatColors(it) })
            else if (opt.startsWith("encantar>")) {
                val encs: List<String> = opt.substringAfter(">").split("\n")
                for (enchant in encs) {
                    val params = enchant.split(":")
                    // Each line is "NAME:LEVEL". Unknown names are skipped. Stored enchantments go
                    // to enchanted books, and other items get real ones; unsafe levels are
                    // allowed.
                    val ench = Enchantment.getByName(params[0]) ?: continue
                    
                    if (meta is EnchantmentStorageMeta) {
                        meta.addStoredEnchant(ench, params[1].toInt(), true)
                    } else {
                        meta.addEnchant(ench, params[1].toInt(), true)
                    }
                }
            }
            // --- Bloco para Dono (Nome simples) ---
            else if (opt.startsWith("dono>")) {
                if (meta is SkullMeta) {
                    val ownerName = opt.substringAfter(">")
                    @Suppress("DEPRECATION")
                    meta.setOwner(ownerName) // Método legado
                }
            }
            // --- Bloco para Skin (Base64 do Texture Value) ---
            else if (opt.startsWith("skin>")) {
                if (meta is SkullMeta) {
                    val textureValue = opt.substringAfter(">")

                    try {
                        // --- TENTATIVA MODERNA ---
                        // Cria um perfil aleatório
                        val profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "SkinHolder")

                        // Decodifica o base64 para pegar a URL
                        val decoded = String(Base64.getDecoder().decode(textureValue))
                        val urlStr = decoded.substringAfter("\"url\":\"").substringBefore("\"")

                        val textures = profile.textures
                        textures.setSkin(URL(urlStr))
                        profile.setTextures(textures)

                        meta.ownerProfile = profile
                    } catch (e: Exception) {
                        // --- FALLBACK ---
                        try {
                            // Injeta um GameProfile com a textura no campo "profile" do meta via reflexão
                            val gp = GameProfile(UUID.randomUUID(), null)
                            // Used only when the profile API throws. The raw texture value goes
                            // into a textures property on a new authlib profile, trying the
                            // three-argument Property constructor (name, value, null signature)
                            // before the two-argument one. That profile is then written into the
                            // meta's declared "profile" field.
                            val propClass = Class.forName("com.mojang.authlib.properties.Property")
                            
                            val property = try {
                                propClass.getConstructor(String::class.java, String::class.java, String::class.java)
                                    .newInstance("textures", textureValue, null)
                            } catch (ex: Exception) {
                                propClass.getConstructor(String::class.java, String::class.java)
                                    .newInstance("textures", textureValue)
                            }
                            
                            (gp.properties() as Multimap<String, Any>).put("textures", property)
                            
                            val profileField = meta.javaClass.getDeclaredField("profile")
                            profileField.isAccessible = true
                            profileField.set(meta, gp)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
            // --- Livro (BookMeta) ---
            else if (opt.startsWith("paginas>")) {
                // Pages are split on the "{pular}" marker that serializeItemStack writes between
                // pages.
                if (meta is BookMeta) meta.setPages(opt.substringAfter(">").split("{pular}"))
            } else if (opt.startsWith("autor>")) {
                if (meta is BookMeta) meta.setAuthor(opt.substringAfter(">"))
            } else if (opt.startsWith("titulo>")) {
                if (meta is BookMeta) meta.setTitle(opt.substringAfter(">"))
            }
            // --- Efeitos de Poção ---
            else if (opt.startsWith("efeito>")) {
                if (meta is PotionMeta) {
                    val effects = opt.substringAfter(">").split("\n")
                    for (pe in effects) {
                        val ps = pe.split(":")
                        val pot = PotionEffectType.getByName(ps[0]) ?: continue
                        // Each line is "TYPE:AMPLIFIER:DURATION", so index 2 is the duration and
                        // index 1 the amplifier, matching the order serializeItemStack writes.
                        meta.addCustomEffect(PotionEffect(pot, ps[2].toInt(), ps[1].toInt()), false)
                    }
                }
            }
            // --- Esconder Flags ---
            else if (opt.startsWith("esconder>")) {
                val flags = opt.substringAfter(">").split("\n")
                for (flag: String in flags) {
                    // "tudo" adds every flag whose name contains neither ENCHANT nor LORE, and the
                    // break ignores any flags listed after it.
                    if (flag.equals("tudo", ignoreCase = true)) {
                        meta.addItemFlags(*ItemFlag.entries.filter { !it.name.contains("ENCHANT") && !it.name.contains("LORE") }.toTypedArray())
                        break
                    } else {
                        try {
                            // Flag names are upper-cased. Names that are not valid flags are
                            // silently skipped.
                            meta.addItemFlags(ItemFlag.valueOf(flag.uppercase()))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            } else if (opt.startsWith("pintar>")) {
                // Needs "R:G:B" with at least three parts. For example, "pintar>255:0:0" gives
                // red, applied to leather armour and, as a single-colour effect, to firework
                // stars.
                val args = opt.substringAfter(">").split(":")
                if (args.size >= 3) {
                    val color = Color.fromRGB(args[0].toInt(), args[1].toInt(), args[2].toInt())
                    // Aplica em armadura de couro ou em estrela de fogos de artifício
                    if (meta is LeatherArmorMeta) {
                        meta.setColor(color)
                    }
                    if (meta is FireworkEffectMeta) {
                        meta.setEffect(FireworkEffect.builder().withColor(color).build())
                    }
                }
            }
        }
        // Lore is replaced only when at least one "desc>" line was read.
        if (list.isNotEmpty()) meta.setLore(list)

        // The meta is a copy, so the changes take effect only once it is assigned back.
        itemStack.itemMeta = meta
        return itemStack
    }


    /**
     * Formato: MATERIAL:SUBID : QUANTIDADE : opcao>valor : opcao>valor
     */
    override fun serializeItemStack(item: ItemStack): String {
        // Durability is written only when nonzero, so a plain diamond sword of one gives
        // "DIAMOND_SWORD : 1" and a damaged one gives "DIAMOND_SWORD:12 : 1".
        val s = StringBuilder(item.type.name + (if (item.durability.toInt() != 0) ":" + item.durability else "") + " : " + item.amount)
        if (!item.hasItemMeta()) return s.toString()
        val m: ItemMeta = item.itemMeta
        if (m.hasDisplayName()) s.append(" : nome>").append(this.deformatColors(m.displayName))
        if (m.hasLore()) {
            s.append(" : desc>")
            val lore = m.lore
            for ((loreIndex, str) in lore.withIndex()) {
                // Lore lines are joined with newlines and no trailing separator. The final replace
                // turns those newlines into literal backslash-n sequences.
                s.append(this.deformatColors(str)).append(if (loreIndex + 1 == lore.size) "" else "\n")
            }
        }
        
        // Lógica para pegar encantamentos
        val enchantsMap = if (m is EnchantmentStorageMeta) {
            m.storedEnchants
        } else {
            m.enchants
        }

        if (enchantsMap.isNotEmpty()) {
            s.append(" : encantar>")
            var size = 0
            for ((ench, level) in enchantsMap) {
                @Suppress("DEPRECATION")
                s.append(ench.name + ":" + level)
                size++
                s.append(if (size == enchantsMap.size) "" else "\n")
            }
        }

        if (m is SkullMeta) {
            // 1. Salva o nome do dono
            if (m.hasOwner()) {
                s.append(" : dono>").append(m.owner)
            }

            // 2. Salva a textura do perfil
            val profile = m.ownerProfile
            // Only the skin URL is kept, wrapped in the textures.SKIN.url JSON and Base64-encoded,
            // so capes and signatures are not carried over.
            val textureUrl = profile?.textures?.skin?.toString()

            if (textureUrl != null) {
                // Criamos o JSON que a função deserializeItemStack espera em decode (base64)
                val json = """{"textures":{"SKIN":{"url":"$textureUrl"}}}"""
                s.append(" : skin>").append(Base64.getEncoder().encodeToString(json.toByteArray()))
            }
        }
        if (m is BookMeta) {
            if (m.hasPages()) s.append(" : paginas>").append(m.pages.joinToString("{pular}"))
            if (m.hasTitle()) s.append(" : titulo>").append(m.title)
            if (m.hasAuthor()) s.append(" : autor>").append(m.author)
        }
        if (m is LeatherArmorMeta && m.color != null) {
            val color = m.color
            s.append(" : pintar>").append(color!!.red.toString() + ":" + color.green + ":" + color.blue)
        } else if (m is FireworkEffectMeta && m.hasEffect()) {
            if(m.effect!!.colors.isNotEmpty()){
                // A firework effect can hold several colours, but only the first is written, as
                // "R:G:B".
                val color = m.effect!!.colors.first()
                s.append(" : pintar>").append(color!!.red.toString() + ":" + color.green + ":" + color.blue)
            }
        }
        if (m is PotionMeta && m.hasCustomEffects()) {
            s.append(" : efeito>")
            var e = 0
            for (p in m.customEffects) {
                // Written as type, amplifier, duration, the order the "efeito>" reader expects.
                s.append(p.type.name + ":" + p.amplifier + ":" + p.duration)
                e++
                s.append(if (e == m.customEffects.size) "" else "\n")
            }
        }
        // Each flag becomes its own "esconder>" option, which the reader handles one by one.
        for (e in m.itemFlags) s.append(" : esconder>").append(e.name)
        // Newlines are escaped last so that the result stays on one line. deserializeItemStack
        // reverses this before splitting.
        return s.toString().replace("\n","\\n")
    }
}
