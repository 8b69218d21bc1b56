/*
 * Defines the fixed set of categories that parameters are grouped into. Each carries a lowercase
 * name, a lazily resolved item icon and a colour packed as 0xRRGGBB, and the name also forms the
 * translation key "coworld.category.<name>".
 */
package com.belrovio.coworld.param;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Categories that parameters are grouped into, each with an icon and a color. */
public enum ParamCategory {

    HEALTH("health", () -> Items.GOLDEN_APPLE, 0xE0565B),
    ENVIRONMENT("environment", () -> Items.GRASS_BLOCK, 0x6CC24A),
    CREATURES("creatures", () -> Items.ZOMBIE_HEAD, 0x58A65C),
    HARVEST("harvest", () -> Items.IRON_PICKAXE, 0xC9A66B),
    CRAFTING("crafting", () -> Items.CRAFTING_TABLE, 0xB07A45),
    TRAVEL("travel", () -> Items.COMPASS, 0x5DA9E9),
    PLAYERS("players", () -> Items.IRON_SWORD, 0xD9D9D9),
    COMMUNICATION("communication", () -> Items.BELL, 0xF2C94C),
    ECONOMY("economy", () -> Items.EMERALD, 0x3FCF8E),
    CHALLENGES("challenges", () -> Items.TNT, 0xE8743B),
    EVENTS("events", () -> Items.FIREWORK_ROCKET, 0xB18CFF),
    MODS("mods", () -> Items.COMMAND_BLOCK, 0x7AA2F7);

    private final String name;
    /**
     * Held as a supplier so the Items field is read only when icon() is called, not when the enum
     * is initialised.
     */
    private final Supplier<Item> icon;
    private final int color;

    ParamCategory(String name, Supplier<Item> icon, int color) {
        this.name = name;
        this.icon = icon;
        this.color = color;
    }

    public String getName() { return name; }
    public Item icon() { return icon.get(); }
    public int color() { return color; }
    public String translationKey() { return "coworld.category." + name; }
}
