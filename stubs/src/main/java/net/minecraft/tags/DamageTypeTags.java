// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.DamageTypeTags): the vanilla DamageType tags the mod checks, filled with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_FIRE = create("is_fire", "in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability", "fell_out_of_world", "generic_kill");

    private DamageTypeTags() {
    }

    /**
     * Unlike Minecraft, where tag members come from data packs when they load, this stub writes
     * fixed members into the registry as soon as the class loads.
     */
    private static TagKey<DamageType> create(String name, String... members) {
        TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        Registry<DamageType> registry = BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE);
        for (String m : members) registry.addToTag(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
}
