/*
 * Stores a dead player's items and experience in a block entity and hands them to whoever opens it
 * once the seal allows. fill and addExperience set the contents, sealedFor turns the stored
 * creation time into remaining seal ticks, and open either refuses with a countdown or transfers
 * everything and removes the block. Items and experience persist through saveAdditional and
 * loadAdditional, while clients get only owner and timing data through the update tag.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.util.Chat;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a dead player left behind. Holds their items and experience, and is
 * sealed against everyone but its owner for a while.
 */
public class GraveBlockEntity extends BlockEntity {

    /** Ticks the grave stays sealed for everyone but its owner (ten minutes). */
    public static final long SEAL_TICKS = 12000;

    /**
     * Replaced as a whole by fill and loadAdditional rather than appended to.
     */
    private NonNullList<ItemStack> items = NonNullList.create();
    /**
     * Accumulates across addExperience calls and is zeroed when the grave is opened.
     */
    private int experience;
    /**
     * Stays null until fill or a load with an Owner entry; a null owner matches no player, so only
     * creative players or expiry open such a grave.
     */
    @Nullable
    private UUID owner;
    private String ownerName = "";
    /**
     * Game time at fill, where the seal starts.
     */
    private long createdAt;

    public GraveBlockEntity(BlockPos pos, BlockState state) {
        super(CoWorldContent.GRAVE_ENTITY.get(), pos, state);
    }

    /**
     * The given game time starts the seal; the block update afterwards pushes the new owner data
     * to clients and is skipped while the entity has no level.
     */
    void fill(ServerPlayer player, List<ItemStack> stacks, long gameTime) {
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
        this.createdAt = gameTime;
        this.items = NonNullList.create();
        this.items.addAll(stacks);
        setChanged();

        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    void addExperience(int points) {
        this.experience += points;
        setChanged();
    }

    public String ownerName() {
        return ownerName;
    }

    /**
     * Remaining seal ticks, never negative, e.g. created at 1000 and asked at 5000 gives 1000 +
     * 12000 - 5000 = 8000.
     */
    public long sealedFor(long gameTime) {
        return Math.max(0, createdAt + SEAL_TICKS - gameTime);
    }

    /**
     * Must run on the server, since the level is cast to ServerLevel.
     */
    public void open(ServerPlayer player) {
        ServerLevel level = (ServerLevel) this.level;
        long left = sealedFor(level.getGameTime());
        boolean isOwner = player.getUUID().equals(owner);

        // Owners, creative players and anyone after expiry pass; others see minutes rounded up, so
        // 8000 ticks gives (8000 + 1199) / 1200 = 7, and a single tick still shows 1.
        if (!isOwner && left > 0 && !player.isCreative()) {
            Chat.actionBar(player, Component.translatable("coworld.grave.sealed",
                    ownerName, (left + 1199) / 1200).withStyle(ChatFormatting.GRAY));
            level.playSound(null, worldPosition, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.6f, 0.8f);
            return;
        }

        for (ItemStack stack : items) {
            if (stack.isEmpty()) {
                continue;
            }

            // Armour fills an empty armour slot first; everything else goes to the inventory and
            // is dropped at the grave when add reports failure.
            EquipmentSlot slot = player.getEquipmentSlotForItem(stack);
            if (slot.isArmor() && player.getItemBySlot(slot).isEmpty()) {
                player.setItemSlot(slot, stack);
                continue;
            }

            if (!player.getInventory().add(stack)) {
                level.addFreshEntity(new ItemEntity(level, worldPosition.getX() + 0.5,
                        worldPosition.getY() + 0.8, worldPosition.getZ() + 0.5, stack));
            }
        }

        player.giveExperiencePoints(experience);

        // The grave is emptied before the block is removed, so nothing remains in it after a
        // successful open.
        items.clear();
        experience = 0;
        level.removeBlock(worldPosition, false);
        level.sendParticles(ParticleTypes.SOUL, worldPosition.getX() + 0.5, worldPosition.getY() + 0.8,
                worldPosition.getZ() + 0.5, 24, 0.3, 0.4, 0.3, 0.02);
        level.playSound(null, worldPosition, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1, 0.9f);
        // Non-owners, including creative players and openers after expiry, get the looted message
        // instead of recovered.
        Chat.actionBar(player, Component.translatable(
                isOwner ? "coworld.grave.recovered" : "coworld.grave.looted", ownerName)
                .withStyle(ChatFormatting.GREEN));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            // Empty stacks are skipped, so the saved list holds only real items.
            if (!stack.isEmpty()) {
                list.add(stack.save(registries));
            }
        }
        tag.put("Items", list);
        tag.putInt("Experience", experience);
        writeShared(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        this.items = NonNullList.create();
        for (Tag entry : tag.getList("Items", Tag.TAG_COMPOUND)) {
            // Entries that fail to parse are dropped instead of aborting the load.
            ItemStack.parse(registries, entry).ifPresent(items::add);
        }
        this.experience = tag.getInt("Experience");
        readShared(tag);
    }

    private void writeShared(CompoundTag tag) {
        // Owner is written only when set; readShared turns its absence back into null.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("OwnerName", ownerName);
        tag.putLong("CreatedAt", createdAt);
    }

    private void readShared(CompoundTag tag) {
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.ownerName = tag.getString("OwnerName");
        this.createdAt = tag.getLong("CreatedAt");
    }

    // Clients only need the seal data, not the stored items.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        writeShared(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries what getUpdateTag returns, so item contents never reach clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
