// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.horse.AbstractHorse): a horse-like mob: tamed flag, owner and saddle.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private UUID ownerUUID;
    private ItemStack saddle = ItemStack.EMPTY;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }


    /**
     * This skips the game's tame-animal advancement trigger and its tame entity event broadcast.
     */
    public boolean tameWithName(Player player) {
        ownerUUID = player.getUUID();
        tamed = true;
        return true;
    }


    public void equipSaddle(ItemStack stack, SoundSource source) { saddle = stack; }
}
