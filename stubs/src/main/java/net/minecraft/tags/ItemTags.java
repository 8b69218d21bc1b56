// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.ItemTags): the vanilla Item tags the mod checks, filled with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");

    private ItemTags() {
    }

    /**
     * Members are fixed here when the class loads, whereas Minecraft fills item tags from data
     * packs.
     */
    private static TagKey<Item> create(String name, String... members) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
        Registry<Item> registry = BuiltInRegistries.ITEM;
        for (String m : members) registry.addToTag(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
}
