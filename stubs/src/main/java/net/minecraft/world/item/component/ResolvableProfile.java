// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ResolvableProfile): a player profile for heads.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;

/**
 * Unlike Minecraft's record, this has no properties component.
 */
public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    public ResolvableProfile(GameProfile profile) {
        this(Optional.ofNullable(profile.getName()), Optional.ofNullable(profile.getId()), profile);
    }
}
