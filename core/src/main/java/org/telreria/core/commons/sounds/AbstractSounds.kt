/*
 * Defines a platform-neutral sound contract. A concrete subclass is typed by its own player class
 * T and registered once through init, which stores it in a single static slot. Any code then
 * reaches it through getInstance or instance and calls playSound or playSoundLocation. init must
 * run before the first lookup, or the lookup throws. Sounds are named by SoundsEnum rather than
 * raw strings, and each constant carries three id strings: idLegacy, id112 and idModern. This
 * class never reads them, so choosing which one to send is left to the subclass.
 */
package org.telreria.core.commons.sounds

/**
 * T is declared in, so it appears only as a parameter type. That contravariance lets the stored
 * instance be handed out as AbstractSounds<Any?>, so callers may pass any object as player.
 * Because the cast in getInstance is erased and unchecked, a player of the wrong class is not
 * caught at compile time. It fails only at runtime, when the subclass's own playSound receives it,
 * so callers must pass the player type the registered subclass was declared with.
 */
abstract class AbstractSounds<in T> {

    /**
     * Holds the single process-wide registration. init writes it, and getInstance and the instance
     * property both read it, so all callers share whichever object was registered last.
     */
    companion object {
        /**
         * Null until init runs. The star-projected type lets a subclass with any T fit here, and
         * the type argument is only reintroduced by the cast in getInstance.
         */
        private var _instance: AbstractSounds<*>? = null

        /**
         * Define a implementação concreta que será usada pelo sistema.
         */
        @JvmStatic
        fun init(instance: AbstractSounds<*>) {
            // There is no check for an existing value, so a second init replaces the first. Every
            // later lookup returns the new object, while references fetched earlier keep pointing
            // at the old one.
            _instance = instance
        }

        /**
         * Retorna a instância global da implementação.
         * Lança exceção se o init() ainda não foi chamado.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun getInstance(): AbstractSounds<Any?> =
            _instance as? AbstractSounds<Any?>
                ?: error("AbstractSounds não foi inicializado!")

        val instance: AbstractSounds<Any?> @JvmName("instance") get() = getInstance()
    }

    /**
     * Plays sound to the given player, who must be of the class the registered subclass was
     * declared with. volume and pitch are passed through untouched. This class imposes no range on
     * them, so any limits come from the subclass or its platform.
     */
    abstract fun playSound(player: T, sound: SoundsEnum, volume: Float, pitch: Float)

    /**
     * Plays sound at a position rather than to one player. location carries only coordinates and a
     * world name, so the subclass must resolve that name to its own world object. What happens for
     * an unknown world name is up to the subclass.
     */
    abstract fun playSoundLocation(location: LocationAll, sound: SoundsEnum, volume: Float, pitch: Float)

    // Localização independente de plataforma: coordenadas e nome do mundo.
    data class LocationAll(val x: Double, val y: Double, val z: Double, val world: String)

    /**
     * Each constant maps one sound to three ids. idLegacy is an unprefixed dotted name, while
     * id112 and idModern carry the minecraft: prefix. For most constants id112 and idModern are
     * equal; they differ where the later name changed. For example, NOTE_PLING gives note.pling,
     * minecraft:block.note.pling and minecraft:block.note_block.pling. idLegacy values are not
     * unique: CHICKEN_EGG_POP and ITEM_PICKUP both use random.pop, so a reverse lookup by legacy
     * id cannot tell them apart. A new constant needs all three strings.
     */
    enum class SoundsEnum(val idLegacy: String, val id112: String, val idModern: String) {

        // ======================
        // Player / Experiência / Interface
        // ======================
        LEVEL_UP("random.levelup", "minecraft:entity.player.levelup", "minecraft:entity.player.levelup"),
        ORB_PICKUP("random.orb", "minecraft:entity.experience_orb.pickup", "minecraft:entity.experience_orb.pickup"),
        NOTE_PLING("note.pling", "minecraft:block.note.pling", "minecraft:block.note_block.pling"),
        VILLAGER_NO("mob.villager.no", "minecraft:entity.villager.no", "minecraft:entity.villager.no"),
        EXPLOSION("random.explode", "minecraft:entity.generic.explode", "minecraft:entity.generic.explode"),
        CLICK("gui.button.press", "minecraft:ui.button.click", "minecraft:ui.button.click"),
        BAT_LOOP("mob.bat.loop", "minecraft:entity.bat.loop", "minecraft:entity.bat.loop"),
        CHICKEN_EGG_POP("random.pop", "minecraft:entity.chicken.egg", "minecraft:entity.chicken.egg"),
        CHEST_CLOSE("random.chestclose", "minecraft:block.chest.close", "minecraft:block.chest.close"),
        ITEM_PICKUP("random.pop", "minecraft:entity.item.pickup", "minecraft:entity.item.pickup"),
        ITEM_BREAK("random.break", "minecraft:entity.item.break", "minecraft:entity.item.break"),
        EAT("random.eat", "minecraft:entity.generic.eat", "minecraft:entity.generic.eat"),
        DRINK("random.drink", "minecraft:entity.generic.drink", "minecraft:entity.generic.drink"),
        BURP("random.burp", "minecraft:entity.player.burp", "minecraft:entity.player.burp"),
        SUCCESSFUL_HIT("random.successful_hit", "minecraft:entity.arrow.hit_player", "minecraft:entity.arrow.hit_player"),
        SWIM("game.player.swim", "minecraft:entity.player.swim", "minecraft:entity.player.swim"),
        SPLASH("random.splash", "minecraft:entity.generic.splash", "minecraft:entity.generic.splash"),

        // ======================
        // Blocos
        // ======================
        CHEST_OPEN("random.chestopen", "minecraft:block.chest.open", "minecraft:block.chest.open"),
        ANVIL_BREAK("random.anvil_break", "minecraft:block.anvil.break", "minecraft:block.anvil.break"),
        ANVIL_LAND("random.anvil_land", "minecraft:block.anvil.land", "minecraft:block.anvil.land"),
        ANVIL_USE("random.anvil_use", "minecraft:block.anvil.use", "minecraft:block.anvil.use"),
        DOOR_OPEN("random.door_open", "minecraft:block.wooden_door.open", "minecraft:block.wooden_door.open"),
        DOOR_CLOSE("random.door_close", "minecraft:block.wooden_door.close", "minecraft:block.wooden_door.close"),
        GLASS_BREAK("dig.glass", "minecraft:block.glass.break", "minecraft:block.glass.break"),
        PORTAL_TRAVEL("portal.travel", "minecraft:block.portal.travel", "minecraft:block.portal.travel"),
        PORTAL_TRIGGER("portal.trigger", "minecraft:block.portal.trigger", "minecraft:block.portal.trigger"),
        FIRE_IGNITE("fire.ignite", "minecraft:item.flintandsteel.use", "minecraft:item.flintandsteel.use"),
        FIZZ("random.fizz", "minecraft:block.fire.extinguish", "minecraft:block.fire.extinguish"),
        PISTON_EXTEND("tile.piston.out", "minecraft:block.piston.extend", "minecraft:block.piston.extend"),
        PISTON_RETRACT("tile.piston.in", "minecraft:block.piston.contract", "minecraft:block.piston.contract"),

        // ======================
        // Combate / Projéteis
        // ======================
        ARROW_HIT("random.bowhit", "minecraft:entity.arrow.hit", "minecraft:entity.arrow.hit"),
        ARROW_SHOOT("random.bow", "minecraft:entity.arrow.shoot", "minecraft:entity.arrow.shoot"),
        DAMAGE_HIT("damage.hit", "minecraft:entity.player.hurt", "minecraft:entity.player.hurt"),
        FALL_BIG("damage.fallbig", "minecraft:entity.generic.big_fall", "minecraft:entity.generic.big_fall"),
        FALL_SMALL("damage.fallsmall", "minecraft:entity.generic.small_fall", "minecraft:entity.generic.small_fall"),

        // ======================
        // Música / Notas
        // ======================
        NOTE_BASS("note.bass", "minecraft:block.note.bass", "minecraft:block.note_block.bass"),
        NOTE_PIANO("note.harp", "minecraft:block.note.harp", "minecraft:block.note_block.harp"),
        NOTE_BASS_DRUM("note.bd", "minecraft:block.note.basedrum", "minecraft:block.note_block.basedrum"),
        NOTE_SNARE_DRUM("note.snare", "minecraft:block.note.snare", "minecraft:block.note_block.snare"),
        NOTE_STICKS("note.hat", "minecraft:block.note.hat", "minecraft:block.note_block.hat"),

        // ======================
        // Mobs (Entities)
        // ======================
        ENDERDRAGON_DEATH("mob.enderdragon.end", "minecraft:entity.enderdragon.death", "minecraft:entity.ender_dragon.death"),
        ENDERDRAGON_GROWL("mob.enderdragon.growl", "minecraft:entity.enderdragon.growl", "minecraft:entity.ender_dragon.growl"),
        ENDERDRAGON_HIT("mob.enderdragon.hit", "minecraft:entity.enderdragon.hurt", "minecraft:entity.ender_dragon.hurt"),

        WITHER_DEATH("mob.wither.death", "minecraft:entity.wither.death", "minecraft:entity.wither.death"),
        WITHER_SHOOT("mob.wither.shoot", "minecraft:entity.wither.shoot", "minecraft:entity.wither.shoot"),
        WITHER_SPAWN("mob.wither.spawn", "minecraft:entity.wither.spawn", "minecraft:entity.wither.spawn"),
        WITHER_HURT("mob.wither.hurt", "minecraft:entity.wither.hurt", "minecraft:entity.wither.hurt"),

        VILLAGER_YES("mob.villager.yes", "minecraft:entity.villager.yes", "minecraft:entity.villager.yes"),
        VILLAGER_IDLE("mob.villager.idle", "minecraft:entity.villager.ambient", "minecraft:entity.villager.ambient"),
        VILLAGER_HAGGLE("mob.villager.haggle", "minecraft:entity.villager.trade", "minecraft:entity.villager.trade"),

        BAT_TAKEOFF("mob.bat.takeoff", "minecraft:entity.bat.takeoff", "minecraft:entity.bat.takeoff"),

        ENDERMAN_TELEPORT("mob.endermen.portal", "minecraft:entity.endermen.teleport", "minecraft:entity.enderman.teleport"),
        ENDERMAN_SCREAM("mob.endermen.scream", "minecraft:entity.endermen.scream", "minecraft:entity.enderman.scream"),
        ENDERMAN_HIT("mob.endermen.hit", "minecraft:entity.endermen.hurt", "minecraft:entity.enderman.hurt"),
        ENDERMAN_DEATH("mob.endermen.death", "minecraft:entity.endermen.death", "minecraft:entity.enderman.death"),

        CAT_MEOW("mob.cat.meow", "minecraft:entity.cat.ambient", "minecraft:entity.cat.ambient"),
        CAT_PURR("mob.cat.purr", "minecraft:entity.cat.purr", "minecraft:entity.cat.purr"),

        WOLF_BARK("mob.wolf.bark", "minecraft:entity.wolf.ambient", "minecraft:entity.wolf.ambient"),
        WOLF_GROWL("mob.wolf.growl", "minecraft:entity.wolf.growl", "minecraft:entity.wolf.growl"),
        WOLF_HOWL("mob.wolf.howl", "minecraft:entity.wolf.howl", "minecraft:entity.wolf.howl"),

        PIG_IDLE("mob.pig.say", "minecraft:entity.pig.ambient", "minecraft:entity.pig.ambient"),
        PIG_DEATH("mob.pig.death", "minecraft:entity.pig.death", "minecraft:entity.pig.death"),

        COW_IDLE("mob.cow.say", "minecraft:entity.cow.ambient", "minecraft:entity.cow.ambient"),
        COW_HURT("mob.cow.hurt", "minecraft:entity.cow.hurt", "minecraft:entity.cow.hurt"),

        SHEEP_IDLE("mob.sheep.say", "minecraft:entity.sheep.ambient", "minecraft:entity.sheep.ambient"),

        HORSE_IDLE("mob.horse.idle", "minecraft:entity.horse.ambient", "minecraft:entity.horse.ambient"),

        ZOMBIE_IDLE("mob.zombie.say", "minecraft:entity.zombie.ambient", "minecraft:entity.zombie.ambient"),
        ZOMBIE_INFECT("mob.zombie.infect", "minecraft:entity.zombie.infect", "minecraft:entity.zombie.infect"),
        ZOMBIE_HURT("mob.zombie.hurt", "minecraft:entity.zombie.hurt", "minecraft:entity.zombie.hurt"),
        ZOMBIE_DEATH("mob.zombie.death", "minecraft:entity.zombie.death", "minecraft:entity.zombie.death"),

        CREEPER_HISS("creeper.primed", "minecraft:entity.creeper.primed", "minecraft:entity.creeper.primed"),
        CREEPER_DEATH("mob.creeper.death", "minecraft:entity.creeper.death", "minecraft:entity.creeper.death"),

        SKELETON_IDLE("mob.skeleton.say", "minecraft:entity.skeleton.ambient", "minecraft:entity.skeleton.ambient"),
        SKELETON_HURT("mob.skeleton.hurt", "minecraft:entity.skeleton.hurt", "minecraft:entity.skeleton.hurt"),
        SKELETON_DEATH("mob.skeleton.death", "minecraft:entity.skeleton.death", "minecraft:entity.skeleton.death"),

        SPIDER_IDLE("mob.spider.say", "minecraft:entity.spider.ambient", "minecraft:entity.spider.ambient"),
        SPIDER_DEATH("mob.spider.death", "minecraft:entity.spider.death", "minecraft:entity.spider.death"),

        BLAZE_HIT("mob.blaze.hit", "minecraft:entity.blaze.hurt", "minecraft:entity.blaze.hurt"),
        BLAZE_BREATH("mob.blaze.breathe", "minecraft:entity.blaze.ambient", "minecraft:entity.blaze.ambient"),
        BLAZE_DEATH("mob.blaze.death", "minecraft:entity.blaze.death", "minecraft:entity.blaze.death"),

        GHAST_SCREAM("mob.ghast.scream", "minecraft:entity.ghast.scream", "minecraft:entity.ghast.scream"),
        GHAST_SHOOT("mob.ghast.fireball", "minecraft:entity.ghast.shoot", "minecraft:entity.ghast.shoot"),
        GHAST_MOAN("mob.ghast.moan", "minecraft:entity.ghast.ambient", "minecraft:entity.ghast.ambient"),

        SLIME_ATTACK("mob.slime.attack", "minecraft:entity.slime.attack", "minecraft:entity.slime.attack"),
        SLIME_WALK("mob.slime.small", "minecraft:entity.slime.jump", "minecraft:entity.slime.jump"),

        IRONGOLEM_HIT("mob.irongolem.hit", "minecraft:entity.irongolem.hurt", "minecraft:entity.iron_golem.hurt"),
        IRONGOLEM_DEATH("mob.irongolem.death", "minecraft:entity.irongolem.death", "minecraft:entity.iron_golem.death"),
        IRONGOLEM_WALK("mob.irongolem.walk", "minecraft:entity.irongolem.step", "minecraft:entity.iron_golem.step"),

        // ======================
        // Fogos / Tempo / Minecarts / Líquidos
        // ======================
        FIREWORK_BLAST("fireworks.blast", "minecraft:entity.firework.blast", "minecraft:entity.firework_rocket.blast"),
        FIREWORK_LARGE_BLAST("fireworks.largeBlast", "minecraft:entity.firework.large_blast", "minecraft:entity.firework_rocket.large_blast"),
        FIREWORK_LAUNCH("fireworks.launch", "minecraft:entity.firework.launch", "minecraft:entity.firework_rocket.launch"),
        FIREWORK_TWINKLE("fireworks.twinkle", "minecraft:entity.firework.twinkle", "minecraft:entity.firework_rocket.twinkle"),

        WEATHER_RAIN("ambient.weather.rain", "minecraft:weather.rain", "minecraft:weather.rain"),
        WEATHER_THUNDER("ambient.weather.thunder", "minecraft:entity.lightning.thunder", "minecraft:entity.lightning_bolt.thunder"),

        MINECART_BASE("minecart.base", "minecraft:entity.minecart.riding", "minecraft:entity.minecart.riding"),
        MINECART_INSIDE("minecart.inside", "minecraft:entity.minecart.inside", "minecraft:entity.minecart.inside"),

        WATER_AMBIENT("liquid.water", "minecraft:block.water.ambient", "minecraft:block.water.ambient"),
        LAVA_AMBIENT("liquid.lava", "minecraft:block.lava.ambient", "minecraft:block.lava.ambient"),
        LAVA_POP("liquid.lavapop", "minecraft:block.lava.pop", "minecraft:block.lava.pop");
    }


}
