// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.Tags): the common c: block tags the mod tests, filled with their vanilla members.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
                "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

        public static final TagKey<Block> GLASS_BLOCKS = tag("glass_blocks", colored("glass", "glass", "tinted_glass"));
        public static final TagKey<Block> GLASS_PANES = tag("glass_panes", colored("glass_pane", "glass_pane"));
        public static final TagKey<Block> ORES_DIAMOND = tag("ores/diamond", "diamond_ore", "deepslate_diamond_ore");
        public static final TagKey<Block> ORES_GOLD = tag("ores/gold", "gold_ore", "deepslate_gold_ore", "nether_gold_ore");
        public static final TagKey<Block> ORES_IN_GROUND_DEEPSLATE = tag("ores_in_ground/deepslate",
                "deepslate_coal_ore", "deepslate_copper_ore", "deepslate_iron_ore", "deepslate_gold_ore",
                "deepslate_redstone_ore", "deepslate_lapis_ore", "deepslate_diamond_ore", "deepslate_emerald_ore");
        public static final TagKey<Block> ORES_IN_GROUND_NETHERRACK = tag("ores_in_ground/netherrack",
                "nether_gold_ore", "nether_quartz_ore");
        public static final TagKey<Block> ORES = tag("ores", "coal_ore", "deepslate_coal_ore", "copper_ore",
                "deepslate_copper_ore", "iron_ore", "deepslate_iron_ore", "gold_ore", "deepslate_gold_ore",
                "nether_gold_ore", "redstone_ore", "deepslate_redstone_ore", "lapis_ore", "deepslate_lapis_ore",
                "diamond_ore", "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore", "nether_quartz_ore",
                "ancient_debris");
        public static final TagKey<Block> STONES = tag("stones", "stone", "andesite", "diorite", "granite", "tuff",
                "deepslate");

        /** The 16 stained variants ("white_stained_" + suffix, ...), then the extras. */
        private static String[] colored(String suffix, String... extra) {
            String[] out = new String[COLORS.length + extra.length];
            for (int i = 0; i < COLORS.length; i++) {
                out[i] = COLORS[i] + "_stained_" + suffix;
            }
            System.arraycopy(extra, 0, out, COLORS.length, extra.length);
            return out;
        }

        /**
         * The listed members are added to the tag through the registry when the class loads,
         * whereas in NeoForge these keys hold no members and tag contents come from data-pack tag
         * files.
         */
        private static TagKey<Block> tag(String path, String... members) {
            TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", path));
            for (String m : members) {
                BuiltInRegistries.BLOCK.addToTag(tag, ResourceLocation.withDefaultNamespace(m));
            }
            return tag;
        }
    }
}
