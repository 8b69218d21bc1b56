/*
 * Registers a large set of lucky-block outcomes with LuckyOutcomes, each tagged GOOD, FUN or BAD
 * and given as a lambda over a LuckyOutcomes.Ctx, which supplies the server level, the triggering
 * player, a block position and that position's center. register() only calls LuckyOutcomes.add, so
 * the lambdas run later, whenever LuckyOutcomes invokes them. Small private helpers carry the
 * shared work: building effect instances in seconds, spawning groups of mobs with an optional
 * setup step, placing blocks only into air or replaceable cells, and building cages, rings and
 * loot chests. Delayed or repeated steps go through LuckyOutcomes.repeat and Tasks.later. Outcomes
 * that place temporary glass record the exact cells they changed so that the later cleanup touches
 * only those cells. Every random choice draws from the level's RandomSource.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.content.events.EventLoot;
import com.belrovio.coworld.util.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static helpers and the register entry point; the private constructor keeps it from
 * being instantiated.
 */
final class LuckyPack {

    private LuckyPack() {
    }

    private static ServerLevel level(LuckyOutcomes.Ctx c) {
        return c.level();
    }

    /**
     * Returns the level's own RandomSource, so every roll in this class shares the world's
     * generator instead of using a separate seed.
     */
    private static RandomSource random(LuckyOutcomes.Ctx c) {
        return c.level().random;
    }

    /**
     * Applies each instance to the context's player in argument order; passing no instances does
     * nothing.
     */
    private static void effects(LuckyOutcomes.Ctx c, MobEffectInstance... effects) {
        for (MobEffectInstance effect : effects) {
            c.player().addEffect(effect);
        }
    }

    /**
     * Takes a duration in seconds and multiplies it by 20 to get the tick count that
     * MobEffectInstance expects. For example, fx(REGENERATION, 20, 1) lasts 400 ticks at amplifier
     * 1, which is effect level II.
     */
    private static MobEffectInstance fx(Holder<MobEffect> effect, int seconds, int amplifier) {
        return new MobEffectInstance(effect, seconds * 20, amplifier);
    }

    /**
     * Makes count spawn attempts through LuckyOutcomes.spawnAround with the given radius. An
     * attempt that returns null is skipped, so fewer than count mobs may appear. The setup
     * callback may be null, and when given it runs once on each mob that did spawn.
     */
    private static <T extends Mob> void mobs(LuckyOutcomes.Ctx c, EntityType<T> type, int count, int radius, Consumer<T> setup) {
        for (int i = 0; i < count; i++) {
            T mob = LuckyOutcomes.spawnAround(c, type, radius);
            if (mob != null && setup != null) {
                setup.accept(mob);
            }
        }
    }

    /**
     * Points the mob's attack target at the player. Neutral mobs also get a persistent anger
     * target and a started anger timer, so they stay hostile instead of calming down at once.
     */
    private static void angry(Mob mob, ServerPlayer player) {
        mob.setTarget(player);
        if (mob instanceof NeutralMob neutral) {
            neutral.setPersistentAngerTarget(player.getUUID());
            neutral.startPersistentAngerTimer();
        }
    }

    /**
     * Writes the state only when the current block is air or can be replaced, so solid blocks,
     * containers and other built blocks are left alone. The placement silently does nothing
     * otherwise.
     */
    private static void set(LuckyOutcomes.Ctx c, BlockPos pos, BlockState state) {
        if (level(c).getBlockState(pos).canBeReplaced() || level(c).getBlockState(pos).isAir()) {
            level(c).setBlockAndUpdate(pos, state);
        }
    }

    /**
     * Builds a 3x3 box, four blocks tall, from one block below the player's feet to two blocks
     * above them. That is 36 cells: the 2 cells the player occupies and 34 shell cells, floor and
     * roof included. Shell cells go through set and so skip occupied blocks. The two inner cells
     * are overwritten unconditionally with fill, or left as they are when fill is null.
     */
    private static void cage(LuckyOutcomes.Ctx c, BlockState wall, BlockState fill) {
        BlockPos feet = c.player().blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 2, 1))) {
            // the two blocks the player stands in
            boolean inside = p.getX() == feet.getX() && p.getZ() == feet.getZ()
                    && p.getY() >= feet.getY() && p.getY() <= feet.getY() + 1;
            if (inside) {
                if (fill != null) {
                    level(c).setBlockAndUpdate(p, fill);
                }
            } else {
                set(c, p.immutable(), wall);
            }
        }
        // Centers the player on the block so their hitbox sits inside the one-wide column rather
        // than overlapping the new walls.
        c.player().teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
    }

    /**
     * Walks the (2r+1)x(2r+1) square around c.pos() on its own layer and keeps only cells whose
     * Chebyshev distance equals the radius. With radius 2 that is the 16 border cells of a 5x5
     * square, or 15 when gap leaves the cell at dz = +2 open. Each cell is placed through set, so
     * blocked cells stay as they are.
     */
    private static void ring(LuckyOutcomes.Ctx c, int radius, BlockState state, boolean gap) {
        BlockPos center = c.pos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // only the outline; with a gap, the block at (0, +radius) stays open
                if (Math.max(Math.abs(dx), Math.abs(dz)) != radius || (gap && dx == 0 && dz == radius)) {
                    continue;
                }
                set(c, center.offset(dx, 0, dz), state);
            }
        }
    }

    /**
     * Overwrites whatever is at c.pos() with a chest; unlike set, it does not check the existing
     * block. The loot fill only runs if the new block entity really is a ChestBlockEntity.
     */
    private static void chest(LuckyOutcomes.Ctx c, EventLoot.Tier tier) {
        BlockPos at = c.pos();
        level(c).setBlockAndUpdate(at, Blocks.CHEST.defaultBlockState());
        if (level(c).getBlockEntity(at) instanceof ChestBlockEntity chest) {
            EventLoot.fill(level(c), chest, tier, random(c));
        }
    }

    /**
     * Lightning creation can return null, in which case nothing is spawned. When harmless is true
     * the bolt is visual only and does not damage or ignite.
     */
    private static void bolt(LuckyOutcomes.Ctx c, Vec3 at, boolean harmless) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level(c));
        if (bolt != null) {
            bolt.moveTo(at);
            bolt.setVisualOnly(harmless);
            level(c).addFreshEntity(bolt);
        }
    }

    /**
     * Names the stack through a translatable key, so the text follows the client's language.
     * Italic is turned off because vanilla draws custom names in italics by default.
     */
    private static ItemStack named(Item item, String key) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(key).withStyle(style -> style.withItalic(false)));
        return stack;
    }

    /**
     * Resolves the enchantment key against the level's live registry. getOrThrow throws if the key
     * is absent, so every key passed here must exist in the enchantment registry.
     */
    private static ItemStack book(LuckyOutcomes.Ctx c, ResourceKey<Enchantment> key, int level) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(level(c).registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        return book;
    }

    /**
     * Each callback run reads the player's position afresh, so later drops follow a moving player.
     * The offset on x and z is nextInt(5) - 2, which gives -2 to 2. A block only falls when the
     * cell above is air, so drops under a low ceiling are skipped.
     */
    private static void fallingAround(LuckyOutcomes.Ctx c, BlockState state, int count, int height) {
        LuckyOutcomes.repeat(count, 3, i -> {
            BlockPos above = c.player().blockPosition().offset(random(c).nextInt(5) - 2, height, random(c).nextInt(5) - 2);
            if (level(c).getBlockState(above).isAir()) {
                FallingBlockEntity.fall(level(c), above, state);
            }
        });
    }

    /**
     * Each call passes an id, an integer and a Mood to LuckyOutcomes, plus the action lambda.
     * Nothing in the lambdas runs during registration.
     */
    static void register() {
        LuckyOutcomes.add("lucky_chest", 4, LuckyOutcomes.Mood.GOOD, c -> chest(c, EventLoot.Tier.SUPPLY));
        LuckyOutcomes.add("treasure_chest", 2, LuckyOutcomes.Mood.GOOD, c -> chest(c, EventLoot.Tier.TREASURE));
        LuckyOutcomes.add("legendary_chest", 1, LuckyOutcomes.Mood.GOOD, c -> chest(c, EventLoot.Tier.LEGENDARY));
        // Places one ore block two cells from c.pos() in each of the four horizontal directions,
        // choosing the ore independently each time. Cells holding a solid block are skipped by
        // set.
        LuckyOutcomes.add("ore_ring", 3, LuckyOutcomes.Mood.GOOD, c -> {
            Block[] ores = {Blocks.IRON_ORE, Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE};
            for (Direction d : Direction.Plane.HORIZONTAL) {
                set(c, c.pos().relative(d, 2), ores[random(c).nextInt(ores.length)].defaultBlockState());
            }
        });
        LuckyOutcomes.add("diamond_tools", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.DIAMOND_AXE), new ItemStack(Items.DIAMOND_SHOVEL), new ItemStack(Items.DIAMOND_HOE)));
        // nextInt(2) yields 0 or 1, so the stack holds 2 or 3 scrap.
        LuckyOutcomes.add("netherite_scrap", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.NETHERITE_SCRAP, 2 + random(c).nextInt(2))));
        LuckyOutcomes.add("golden_armor", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c,
                LuckyOutcomes.enchanted(c, new ItemStack(Items.GOLDEN_HELMET), 25), LuckyOutcomes.enchanted(c, new ItemStack(Items.GOLDEN_CHESTPLATE), 25),
                LuckyOutcomes.enchanted(c, new ItemStack(Items.GOLDEN_LEGGINGS), 25), LuckyOutcomes.enchanted(c, new ItemStack(Items.GOLDEN_BOOTS), 25)));
        LuckyOutcomes.add("chainmail", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c,
                new ItemStack(Items.CHAINMAIL_HELMET), new ItemStack(Items.CHAINMAIL_CHESTPLATE),
                new ItemStack(Items.CHAINMAIL_LEGGINGS), new ItemStack(Items.CHAINMAIL_BOOTS)));
        LuckyOutcomes.add("shield_axe", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.SHIELD), LuckyOutcomes.enchanted(c, new ItemStack(Items.IRON_AXE), 20)));
        LuckyOutcomes.add("crossbow_kit", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, LuckyOutcomes.enchanted(c, new ItemStack(Items.CROSSBOW), 25),
                new ItemStack(Items.ARROW, 24), new ItemStack(Items.FIREWORK_ROCKET, 8)));
        LuckyOutcomes.add("sea_kit", 1, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.HEART_OF_THE_SEA), new ItemStack(Items.NAUTILUS_SHELL, 8), new ItemStack(Items.TURTLE_HELMET)));
        // The cat is tamed to the triggering player only if the spawn succeeded; a failed spawn
        // leaves the outcome with no effect.
        LuckyOutcomes.add("pet_cat", 3, LuckyOutcomes.Mood.GOOD, c -> {
            Cat cat = LuckyOutcomes.spawn(c, EntityType.CAT);
            if (cat != null) {
                cat.tame(c.player());
            }
        });
        LuckyOutcomes.add("pet_parrot", 2, LuckyOutcomes.Mood.GOOD, c -> {
            Parrot parrot = LuckyOutcomes.spawn(c, EntityType.PARROT);
            if (parrot != null) {
                parrot.tame(c.player());
            }
        });
        LuckyOutcomes.add("allay", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.spawn(c, EntityType.ALLAY));
        // Marking the golem as player-created keeps it from treating the player as a village
        // attacker.
        LuckyOutcomes.add("iron_golem", 2, LuckyOutcomes.Mood.GOOD, c -> {
            IronGolem golem = LuckyOutcomes.spawn(c, EntityType.IRON_GOLEM);
            if (golem != null) {
                golem.setPlayerCreated(true);
            }
        });
        LuckyOutcomes.add("snow_guard", 2, LuckyOutcomes.Mood.GOOD, c -> mobs(c, EntityType.SNOW_GOLEM, 3, 3, null));
        // REGENERATION II runs for 400 ticks, and ABSORPTION at amplifier 2 (level III) runs for
        // 2400 ticks.
        LuckyOutcomes.add("regeneration", 4, LuckyOutcomes.Mood.GOOD, c -> effects(c, fx(MobEffects.REGENERATION, 20, 1), fx(MobEffects.ABSORPTION, 120, 2)));
        LuckyOutcomes.add("speed_haste", 4, LuckyOutcomes.Mood.GOOD, c -> effects(c, fx(MobEffects.MOVEMENT_SPEED, 120, 1), fx(MobEffects.DIG_SPEED, 120, 1)));
        LuckyOutcomes.add("diver", 3, LuckyOutcomes.Mood.GOOD, c -> effects(c, fx(MobEffects.NIGHT_VISION, 300, 0), fx(MobEffects.WATER_BREATHING, 300, 0), fx(MobEffects.DOLPHINS_GRACE, 300, 0)));
        LuckyOutcomes.add("strength", 3, LuckyOutcomes.Mood.GOOD, c -> effects(c, fx(MobEffects.DAMAGE_BOOST, 120, 1), fx(MobEffects.DAMAGE_RESISTANCE, 120, 0)));
        LuckyOutcomes.add("xp_bottles", 4, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.EXPERIENCE_BOTTLE, 32)));
        LuckyOutcomes.add("enchanting_kit", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.ENCHANTING_TABLE), new ItemStack(Items.BOOKSHELF, 15), new ItemStack(Items.LAPIS_LAZULI, 32)));
        // Picks one of seven enchantments uniformly and a level of 3 + nextInt(2), which is 3 or
        // 4, and drops the book together with an anvil.
        LuckyOutcomes.add("anvil_book", 3, LuckyOutcomes.Mood.GOOD, c -> {
            List<ResourceKey<Enchantment>> keys = List.of(Enchantments.SHARPNESS, Enchantments.PROTECTION, Enchantments.EFFICIENCY, Enchantments.UNBREAKING, Enchantments.FORTUNE, Enchantments.POWER, Enchantments.FEATHER_FALLING);
            LuckyOutcomes.pop(c, new ItemStack(Items.ANVIL), book(c, keys.get(random(c).nextInt(keys.size())), 3 + random(c).nextInt(2)));
        });
        LuckyOutcomes.add("brewing_kit", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.BREWING_STAND), new ItemStack(Items.BLAZE_POWDER, 6), new ItemStack(Items.NETHER_WART, 16), new ItemStack(Items.GLASS_BOTTLE, 6)));
        LuckyOutcomes.add("shulker_box", 1, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.SHULKER_BOX)));
        LuckyOutcomes.add("ender_chest", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.ENDER_CHEST)));
        LuckyOutcomes.add("portal_kit", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.OBSIDIAN, 10), new ItemStack(Items.FLINT_AND_STEEL)));
        LuckyOutcomes.add("emerald_block", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.EMERALD_BLOCK, 2)));
        LuckyOutcomes.add("gold_blocks", 2, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.GOLD_BLOCK, 3)));
        LuckyOutcomes.add("more_lucky", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(CoWorldContent.LUCKY_BLOCK_ITEM.get(), 3)));
        // When the spawn succeeds, the donkey is tamed to the player, given a chest and saddled; a
        // null spawn skips all three steps.
        LuckyOutcomes.add("donkey", 2, LuckyOutcomes.Mood.GOOD, c -> {
            Donkey donkey = LuckyOutcomes.spawn(c, EntityType.DONKEY);
            if (donkey != null) {
                donkey.tameWithName(c.player());
                donkey.setChest(true);
                donkey.equipSaddle(new ItemStack(Items.SADDLE), SoundSource.NEUTRAL);
            }
        });
        LuckyOutcomes.add("explorer_kit", 3, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.pop(c, new ItemStack(Items.COMPASS), new ItemStack(Items.CLOCK), new ItemStack(Items.SPYGLASS), new ItemStack(Items.MAP), new ItemStack(Items.TORCH, 32)));
        // Drops one smithing template chosen from six, plus seven diamonds.
        LuckyOutcomes.add("trims", 1, LuckyOutcomes.Mood.GOOD, c -> {
            Item[] trims = {Items.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE, Items.WILD_ARMOR_TRIM_SMITHING_TEMPLATE, Items.COAST_ARMOR_TRIM_SMITHING_TEMPLATE, Items.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE, Items.VEX_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE};
            LuckyOutcomes.pop(c, new ItemStack(trims[random(c).nextInt(trims.length)]), new ItemStack(Items.DIAMOND, 7));
        });
        // Each drop lands about 8 blocks above the player, scattered on x and z by a normal
        // distribution with a spread of 2 blocks. The player's position is read on each run, so
        // later diamonds follow them.
        LuckyOutcomes.add("diamond_rain", 1, LuckyOutcomes.Mood.GOOD, c -> LuckyOutcomes.repeat(12, 4, i -> {
            Vec3 at = c.player().position().add(random(c).nextGaussian() * 2, 8, random(c).nextGaussian() * 2);
            level(c).addFreshEntity(new ItemEntity(level(c), at.x, at.y, at.z, new ItemStack(Items.DIAMOND)));
        }));
        // Rings the block with cakes at radius 2 and no gap, then emits bursts of happy-villager
        // particles one block above the center, spread 2 blocks wide and 0.5 tall.
        LuckyOutcomes.add("cake_party", 3, LuckyOutcomes.Mood.FUN, c -> {
            ring(c, 2, Blocks.CAKE.defaultBlockState(), false);
            LuckyOutcomes.repeat(4, 10, i -> level(c).sendParticles(ParticleTypes.HAPPY_VILLAGER, c.center().x, c.center().y + 1, c.center().z, 20, 2, 0.5, 2, 0));
        });
        // Drops a copy of any existing helmet before putting a carved pumpkin in its place.
        // Without the copy, replacing the slot would lose the old item.
        LuckyOutcomes.add("pumpkin_head", 3, LuckyOutcomes.Mood.FUN, c -> {
            ItemStack old = c.player().getItemBySlot(EquipmentSlot.HEAD);
            if (!old.isEmpty()) {
                LuckyOutcomes.pop(c, old.copy());
            }
            c.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        });
        LuckyOutcomes.add("pig_ride", 3, LuckyOutcomes.Mood.FUN, c -> {
            Pig pig = LuckyOutcomes.spawn(c, EntityType.PIG);
            if (pig != null) {
                pig.equipSaddle(new ItemStack(Items.SADDLE), SoundSource.NEUTRAL);
                LuckyOutcomes.pop(c, new ItemStack(Items.CARROT_ON_A_STICK));
            }
        });
        // Renames every mob within 16 blocks of the player's bounding box to Dinnerbone, which
        // vanilla renders upside down. It then adds one more sheep with the same name.
        LuckyOutcomes.add("dinnerbone", 3, LuckyOutcomes.Mood.FUN, c -> {
            for (Mob mob : level(c).getEntitiesOfClass(Mob.class, c.player().getBoundingBox().inflate(16))) {
                mob.setCustomName(Component.literal("Dinnerbone"));
            }
            Sheep sheep = LuckyOutcomes.spawn(c, EntityType.SHEEP);
            if (sheep != null) {
                sheep.setCustomName(Component.literal("Dinnerbone"));
            }
        });
        // The scan covers a 5x5x5 box around the player. It keeps cells whose squared distance
        // from the block above the feet lies between 5 and 8.5, which forms a shell about two
        // blocks out. For example, an offset of (2, 0, 1) gives 5 and is kept, (1, 0, 1) gives 2
        // and is inside the bubble, and (2, 1, 2) gives 9 and is outside.
        LuckyOutcomes.add("glass_bubble", 2, LuckyOutcomes.Mood.FUN, c -> {
            BlockPos feet = c.player().blockPosition();
            List<BlockPos> placed = new ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(feet.offset(-2, -1, -2), feet.offset(2, 3, 2))) {
                double d = p.distSqr(feet.above());
                if (d >= 5 && d <= 8.5) {
                    // Checking for glass before and after the write records only cells that this
                    // call actually turned into glass. Glass that was already there, or cells that
                    // set skipped, stay off the cleanup list.
                    boolean was = level(c).getBlockState(p).is(Blocks.GLASS);
                    set(c, p.immutable(), Blocks.GLASS.defaultBlockState());
                    if (!was && level(c).getBlockState(p).is(Blocks.GLASS)) {
                        placed.add(p.immutable());
                    }
                }
            }
            // The cleanup uses the positions recorded at trigger time, even if the player has
            // moved. It removes only the glass blocks placed here.
            Tasks.later(100, () -> {
                for (BlockPos block : placed) {
                    if (level(c).getBlockState(block).is(Blocks.GLASS)) {
                        level(c).destroyBlock(block, false);
                    }
                }
            });
        });
        // Adding 12000 to the day time moves the clock half of the 24000-tick day, turning day
        // into night or night into day.
        LuckyOutcomes.add("time_flip", 2, LuckyOutcomes.Mood.FUN, c -> level(c).setDayTime(level(c).getDayTime() + 12000));
        // Sets a clear time of zero and 6000 ticks of rain with thunder.
        LuckyOutcomes.add("thunderstorm", 2, LuckyOutcomes.Mood.FUN, c -> level(c).setWeatherParameters(0, 6000, true, true));
        LuckyOutcomes.add("bunnies", 3, LuckyOutcomes.Mood.FUN, c -> mobs(c, EntityType.RABBIT, 6, 3, null));
        LuckyOutcomes.add("frogs", 2, LuckyOutcomes.Mood.FUN, c -> mobs(c, EntityType.FROG, 4, 3, null));
        LuckyOutcomes.add("bats", 3, LuckyOutcomes.Mood.FUN, c -> mobs(c, EntityType.BAT, 12, 2, null));
        // Makes 30 random tries in a 9x9 area on c.pos()'s layer. A flower is placed only into air
        // where that flower can survive, so the final count varies and can be zero.
        LuckyOutcomes.add("flowers", 3, LuckyOutcomes.Mood.FUN, c -> {
            Block[] flowers = {Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER, Blocks.ALLIUM, Blocks.OXEYE_DAISY, Blocks.AZURE_BLUET, Blocks.LILY_OF_THE_VALLEY, Blocks.PINK_TULIP};
            for (int i = 0; i < 30; i++) {
                BlockPos p = c.pos().offset(random(c).nextInt(9) - 4, 0, random(c).nextInt(9) - 4);
                BlockState flower = flowers[random(c).nextInt(flowers.length)].defaultBlockState();
                if (level(c).getBlockState(p).isAir() && flower.canSurvive(level(c), p)) {
                    level(c).setBlockAndUpdate(p, flower);
                }
            }
        });
        // Dresses an armor stand in a head carrying the player's game profile, so it shows their
        // skin, and gives it a golden chestplate and the player's name shown above it.
        LuckyOutcomes.add("statue", 2, LuckyOutcomes.Mood.FUN, c -> {
            ArmorStand stand = LuckyOutcomes.spawn(c, EntityType.ARMOR_STAND);
            if (stand != null) {
                ItemStack head = new ItemStack(Items.PLAYER_HEAD);
                head.set(DataComponents.PROFILE, new ResolvableProfile(c.player().getGameProfile()));
                stand.setItemSlot(EquipmentSlot.HEAD, head);
                stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
                stand.setCustomName(c.player().getName());
                stand.setCustomNameVisible(true);
            }
        });
        // JUMP at amplifier 4 is level V, and slow falling lasts the same 30 seconds so the high
        // jumps land softly.
        LuckyOutcomes.add("super_jump", 3, LuckyOutcomes.Mood.FUN, c -> effects(c, fx(MobEffects.JUMP, 30, 4), fx(MobEffects.SLOW_FALLING, 30, 0)));
        LuckyOutcomes.add("feather_fall", 2, LuckyOutcomes.Mood.FUN, c -> {
            // Lifts the player 30 blocks straight up; the slow falling granted next is what keeps
            // the landing from being lethal.
            c.player().teleportTo(c.player().getX(), c.player().getY() + 30, c.player().getZ());
            effects(c, fx(MobEffects.SLOW_FALLING, 25, 0));
        });
        // Converts the 5x5 layer directly under the player's feet to slime blocks. Air cells and
        // blocks with a block entity, such as chests, are skipped so containers and their contents
        // survive.
        LuckyOutcomes.add("slime_floor", 2, LuckyOutcomes.Mood.FUN, c -> {
            BlockPos feet = c.player().blockPosition().below();
            for (BlockPos p : BlockPos.betweenClosed(feet.offset(-2, 0, -2), feet.offset(2, 0, 2))) {
                if (!level(c).getBlockState(p).isAir() && level(c).getBlockEntity(p) == null) {
                    level(c).setBlockAndUpdate(p, Blocks.SLIME_BLOCK.defaultBlockState());
                }
            }
        });
        // Makes 25 tries to lay snow on air cells in a 9x9 area where a snow layer can survive.
        // Snowballs are dropped whether or not any snow was placed.
        LuckyOutcomes.add("snowfall", 3, LuckyOutcomes.Mood.FUN, c -> {
            for (int i = 0; i < 25; i++) {
                BlockPos p = c.pos().offset(random(c).nextInt(9) - 4, 0, random(c).nextInt(9) - 4);
                if (level(c).getBlockState(p).isAir() && Blocks.SNOW.defaultBlockState().canSurvive(level(c), p)) {
                    level(c).setBlockAndUpdate(p, Blocks.SNOW.defaultBlockState());
                }
            }
            LuckyOutcomes.pop(c, new ItemStack(Items.SNOWBALL, 16));
        });
        // Picks a variant among the first four entries of Llama.Variant, independently for each
        // llama spawned.
        LuckyOutcomes.add("llamas", 2, LuckyOutcomes.Mood.FUN, c -> mobs(c, EntityType.LLAMA, 3, 3, llama -> llama.setVariant(Llama.Variant.values()[random(c).nextInt(4)])));
        LuckyOutcomes.add("glowing", 2, LuckyOutcomes.Mood.FUN, c -> {
            effects(c, fx(MobEffects.GLOWING, 60, 0));
            mobs(c, EntityType.GLOW_SQUID, 2, 2, null);
        });
        LuckyOutcomes.add("mooshroom", 2, LuckyOutcomes.Mood.FUN, c -> LuckyOutcomes.spawn(c, EntityType.MOOSHROOM));
        // Plays the eleven pitches in order, one per repeat step, each with a single note particle
        // above the center.
        LuckyOutcomes.add("melody", 3, LuckyOutcomes.Mood.FUN, c -> {
            float[] notes = {1f, 1.12f, 1.26f, 1.33f, 1.5f, 1.33f, 1.26f, 1.12f, 1f, 1.5f, 2f};
            LuckyOutcomes.repeat(notes.length, 4, i -> {
                level(c).playSound(null, c.pos(), SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.RECORDS, 1f, notes[i]);
                level(c).sendParticles(ParticleTypes.NOTE, c.center().x, c.center().y + 1, c.center().z, 1, 0.3, 0.2, 0.3, i / 24.0);
            });
        });
        // Only the primed sound, explosion particles and a renamed cake are produced; no TNT
        // entity or real explosion is created.
        LuckyOutcomes.add("fake_tnt", 3, LuckyOutcomes.Mood.FUN, c -> {
            level(c).playSound(null, c.pos(), SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1f, 1f);
            Tasks.later(50, () -> {
                level(c).sendParticles(ParticleTypes.EXPLOSION, c.center().x, c.center().y, c.center().z, 3, 0.5, 0.5, 0.5, 0);
                LuckyOutcomes.pop(c, named(Items.CAKE, "coworld.lucky.item.april"));
            });
        });
        // Tries up to 16 random spots within 16 blocks of the player on x and z, starting 8 blocks
        // above them. It stops at the first spot where randomTeleport succeeds and plays the sound
        // at the new position. If all 16 fail, the player stays put silently.
        LuckyOutcomes.add("chorus_hop", 3, LuckyOutcomes.Mood.FUN, c -> {
            for (int attempt = 0; attempt < 16; attempt++) {
                double x = c.player().getX() + (random(c).nextDouble() - 0.5) * 32;
                double z = c.player().getZ() + (random(c).nextDouble() - 0.5) * 32;
                if (c.player().randomTeleport(x, c.player().getY() + 8, z, true)) {
                    level(c).playSound(null, c.player().blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
                    return;
                }
            }
        });
        LuckyOutcomes.add("cookie_rain", 3, LuckyOutcomes.Mood.FUN, c -> LuckyOutcomes.repeat(24, 2, i -> {
            Vec3 at = c.player().position().add(random(c).nextGaussian() * 3, 7, random(c).nextGaussian() * 3);
            level(c).addFreshEntity(new ItemEntity(level(c), at.x, at.y, at.z, new ItemStack(Items.COOKIE)));
        }));
        // The two heads are drawn independently, so both can be the same kind.
        LuckyOutcomes.add("mob_heads", 2, LuckyOutcomes.Mood.FUN, c -> {
            Item[] heads = {Items.ZOMBIE_HEAD, Items.SKELETON_SKULL, Items.CREEPER_HEAD, Items.PIGLIN_HEAD};
            LuckyOutcomes.pop(c, new ItemStack(heads[random(c).nextInt(heads.length)]), new ItemStack(heads[random(c).nextInt(heads.length)]));
        });
        LuckyOutcomes.add("coal_jackpot", 3, LuckyOutcomes.Mood.FUN, c -> LuckyOutcomes.pop(c, named(Items.COAL, "coworld.lucky.item.coal_diamond")));
        // Builds a lava outline of radius 2 around c.pos() with one open cell on the +z side,
        // which is south, so the player can walk out.
        LuckyOutcomes.add("lava_ring", 2, LuckyOutcomes.Mood.BAD, c -> ring(c, 2, Blocks.LAVA.defaultBlockState(), true));
        // Records the cells of the upcoming cage area that are not glass yet. After the cage is
        // built, only those that became glass are kept, so the two inner cells, which are filled
        // with water, and any walls set refused are dropped from the list. The water fill is not
        // part of the cleanup and stays.
        LuckyOutcomes.add("water_cell", 2, LuckyOutcomes.Mood.BAD, c -> {
            BlockPos feet = c.player().blockPosition();
            List<BlockPos> fresh = new ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 2, 1))) {
                if (!level(c).getBlockState(p).is(Blocks.GLASS)) {
                    fresh.add(p.immutable());
                }
            }
            cage(c, Blocks.GLASS.defaultBlockState(), Blocks.WATER.defaultBlockState());
            fresh.removeIf(p -> !level(c).getBlockState(p).is(Blocks.GLASS));
            // Like the glass bubble, this cleanup removes only the glass the cage placed, wherever
            // the player is when it runs.
            Tasks.later(120, () -> {
                for (BlockPos p : fresh) {
                    if (level(c).getBlockState(p).is(Blocks.GLASS)) {
                        level(c).destroyBlock(p, false);
                    }
                }
            });
        });
        LuckyOutcomes.add("sand_trap", 4, LuckyOutcomes.Mood.BAD, c -> fallingAround(c, Blocks.SAND.defaultBlockState(), 14, 10));
        LuckyOutcomes.add("gravel_trap", 3, LuckyOutcomes.Mood.BAD, c -> fallingAround(c, Blocks.GRAVEL.defaultBlockState(), 14, 10));
        // The depth is capped at 7 and kept two blocks above the world's minimum build height. For
        // example, feet at y = 64 with a minimum of -64 give 7, feet at y = -60 give 2, and a
        // result of zero or less digs nothing. The 2x2 shaft covers the feet column and its +x and
        // +z neighbours. Bedrock and block-entity cells are left intact, and the bottom layer
        // becomes cobweb instead of air.
        LuckyOutcomes.add("pit", 3, LuckyOutcomes.Mood.BAD, c -> {
            BlockPos feet = c.player().blockPosition();
            int depth = Math.min(7, feet.getY() - level(c).getMinBuildHeight() - 2);
            for (int y = 1; y <= depth; y++) {
                for (int dx = 0; dx <= 1; dx++) {
                    for (int dz = 0; dz <= 1; dz++) {
                        BlockPos p = feet.offset(dx, -y, dz);
                        if (!level(c).getBlockState(p).is(Blocks.BEDROCK) && level(c).getBlockEntity(p) == null) {
                            level(c).setBlockAndUpdate(p, y == depth ? Blocks.COBWEB.defaultBlockState() : Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
        });
        // Each skeleton gets a bow in its main hand through the setup callback, so it can shoot.
        LuckyOutcomes.add("skeleton_squad", 3, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.SKELETON, 4, 6, s -> s.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW))));
        // Places five creepers at 72-degree steps on a circle of radius 4 around the center, at
        // c.pos()'s height, and sets each one on the player. A spawn that returns null is skipped.
        LuckyOutcomes.add("creeper_circle", 2, LuckyOutcomes.Mood.BAD, c -> {
            for (int i = 0; i < 5; i++) {
                double angle = i * Math.PI * 2 / 5;
                Creeper creeper = LuckyOutcomes.spawnAt(c, EntityType.CREEPER, c.center().x + Math.cos(angle) * 4, c.pos().getY(), c.center().z + Math.sin(angle) * 4);
                if (creeper != null) {
                    angry(creeper, c.player());
                }
            }
        });
        LuckyOutcomes.add("wither_skeletons", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.WITHER_SKELETON, 2, 4, s -> angry(s, c.player())));
        LuckyOutcomes.add("blazes", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.BLAZE, 2, 4, b -> angry(b, c.player())));
        // The ghast is moved to 8 blocks above the player's current height, keeping its spawned x
        // and z.
        LuckyOutcomes.add("ghast", 1, LuckyOutcomes.Mood.BAD, c -> {
            Mob ghast = LuckyOutcomes.spawnAround(c, EntityType.GHAST, 6);
            if (ghast != null) {
                ghast.moveTo(ghast.getX(), c.player().getY() + 8, ghast.getZ());
            }
        });
        LuckyOutcomes.add("endermen", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.ENDERMAN, 3, 5, e -> angry(e, c.player())));
        // setSize(4, true) also resets health to match the larger size.
        LuckyOutcomes.add("giant_slime", 2, LuckyOutcomes.Mood.BAD, c -> {
            Slime slime = LuckyOutcomes.spawnAround(c, EntityType.SLIME, 4);
            if (slime != null) {
                slime.setSize(4, true);
            }
        });
        LuckyOutcomes.add("magma_cubes", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.MAGMA_CUBE, 3, 4, m -> m.setSize(2, true)));
        // Zombification immunity stops these piglins from turning into zombified piglins outside
        // the Nether, and angry sets them on the player.
        LuckyOutcomes.add("brutes", 1, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.PIGLIN_BRUTE, 2, 4, b -> {
            b.setImmuneToZombification(true);
            angry(b, c.player());
        }));
        // The ravager is spawned without setup and is not set on the player; only the three
        // pillagers are.
        LuckyOutcomes.add("raid_party", 1, LuckyOutcomes.Mood.BAD, c -> {
            LuckyOutcomes.spawnAround(c, EntityType.RAVAGER, 6);
            mobs(c, EntityType.PILLAGER, 3, 6, p -> angry(p, c.player()));
        });
        LuckyOutcomes.add("evoker", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.EVOKER, 1, 5, e -> angry(e, c.player())));
        LuckyOutcomes.add("pillagers", 3, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.PILLAGER, 4, 6, p -> angry(p, c.player())));
        LuckyOutcomes.add("drowned", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.DROWNED, 3, 4, d -> d.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT))));
        LuckyOutcomes.add("hoglin", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.HOGLIN, 1, 4, h -> {
            h.setImmuneToZombification(true);
            angry(h, c.player());
        }));
        LuckyOutcomes.add("zombie_villagers", 3, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.ZOMBIE_VILLAGER, 4, 5, null));
        LuckyOutcomes.add("baby_zombies", 3, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.ZOMBIE, 3, 4, z -> z.setBaby(true)));
        LuckyOutcomes.add("killer_bunny", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.RABBIT, 2, 3, r -> r.setVariant(Rabbit.Variant.EVIL)));
        // Gives each bee 400 ticks of persistent anger aimed at the player's UUID.
        LuckyOutcomes.add("bee_swarm", 2, LuckyOutcomes.Mood.BAD, c -> mobs(c, EntityType.BEE, 6, 3, b -> {
            b.setRemainingPersistentAngerTime(400);
            b.setPersistentAngerTarget(c.player().getUUID());
        }));
        // Darkness lasts 15 seconds, and three shriek sounds play from the player's position at
        // each repeat step. The warden roar then plays alone after Tasks.later's delay of 70; no
        // warden is spawned.
        LuckyOutcomes.add("warden_scream", 3, LuckyOutcomes.Mood.BAD, c -> {
            effects(c, fx(MobEffects.DARKNESS, 15, 0));
            LuckyOutcomes.repeat(3, 20, i -> level(c).playSound(null, c.player().blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.5f, 0.8f));
            Tasks.later(70, () -> level(c).playSound(null, c.player().blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.5f, 1f));
        });
        LuckyOutcomes.add("famine", 3, LuckyOutcomes.Mood.BAD, c -> {
            effects(c, fx(MobEffects.HUNGER, 30, 2));
            // Cuts food by 10 but never below 2. For example, 20 becomes 10, while 8 becomes
            // max(2, -2), which is 2.
            c.player().getFoodData().setFoodLevel(Math.max(2, c.player().getFoodData().getFoodLevel() - 10));
        });
        LuckyOutcomes.add("poison", 3, LuckyOutcomes.Mood.BAD, c -> effects(c, fx(MobEffects.POISON, 10, 1)));
        LuckyOutcomes.add("withering", 2, LuckyOutcomes.Mood.BAD, c -> effects(c, fx(MobEffects.WITHER, 8, 0)));
        LuckyOutcomes.add("fatigue", 3, LuckyOutcomes.Mood.BAD, c -> effects(c, fx(MobEffects.DIG_SLOWDOWN, 120, 2)));
        LuckyOutcomes.add("weakness", 3, LuckyOutcomes.Mood.BAD, c -> effects(c, fx(MobEffects.WEAKNESS, 90, 1), fx(MobEffects.MOVEMENT_SLOWDOWN, 60, 1)));
        LuckyOutcomes.add("on_fire", 3, LuckyOutcomes.Mood.BAD, c -> c.player().igniteForSeconds(6));
        // A power 2.5 explosion at the block's center with no source entity. The BLOCK interaction
        // means it breaks terrain.
        LuckyOutcomes.add("explosion", 2, LuckyOutcomes.Mood.BAD, c -> level(c).explode(null, c.center().x, c.center().y, c.center().z, 2.5f, Level.ExplosionInteraction.BLOCK));
        // Each TNT appears 12 blocks above the player with a normal spread of 4 blocks and a fuse
        // of 50 ticks. It has no owner, and the position is read on each run, so later drops
        // follow the player.
        LuckyOutcomes.add("tnt_rain", 2, LuckyOutcomes.Mood.BAD, c -> LuckyOutcomes.repeat(6, 10, i -> {
            Vec3 at = c.player().position().add(random(c).nextGaussian() * 4, 12, random(c).nextGaussian() * 4);
            PrimedTnt tnt = new PrimedTnt(level(c), at.x, at.y, at.z, null);
            tnt.setFuse(50);
            level(c).addFreshEntity(tnt);
        }));
        // Arrows start 15 blocks up and are launched straight down. DISALLOWED pickup keeps
        // players from collecting them afterwards.
        LuckyOutcomes.add("arrow_rain", 3, LuckyOutcomes.Mood.BAD, c -> LuckyOutcomes.repeat(20, 2, i -> {
            Vec3 at = c.player().position().add(random(c).nextGaussian() * 3, 15, random(c).nextGaussian() * 3);
            Arrow arrow = new Arrow(level(c), at.x, at.y, at.z, new ItemStack(Items.ARROW), null);
            arrow.setDeltaMovement(0, -1.5, 0);
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            level(c).addFreshEntity(arrow);
        }));
        // Each fireball starts 14 blocks up with a normal spread of 8 blocks. It aims at where the
        // player stands at that moment and moves along that unit vector with an initial speed and
        // an acceleration of 0.1 each.
        LuckyOutcomes.add("fireballs", 2, LuckyOutcomes.Mood.BAD, c -> LuckyOutcomes.repeat(3, 15, i -> {
            Vec3 from = c.player().position().add(random(c).nextGaussian() * 8, 14, random(c).nextGaussian() * 8);
            Vec3 dir = c.player().position().subtract(from).normalize();
            LargeFireball ball = new LargeFireball(EntityType.FIREBALL, level(c));
            ball.moveTo(from.x, from.y, from.z);
            ball.setDeltaMovement(dir.scale(0.1));
            ball.accelerationPower = 0.1;
            level(c).addFreshEntity(ball);
        }));
        // A copy is dropped because the held stack itself is then removed from the inventory.
        // Afterwards the dropped item gets a random horizontal push of up to 1 block per tick in
        // each direction and an upward push of 0.8. An empty hand makes the outcome do nothing.
        LuckyOutcomes.add("yeet", 3, LuckyOutcomes.Mood.BAD, c -> {
            ItemStack held = c.player().getMainHandItem();
            if (!held.isEmpty()) {
                ItemEntity item = c.player().drop(held.copy(), true, false);
                c.player().getInventory().removeItem(held);
                if (item != null) {
                    item.setDeltaMovement((random(c).nextDouble() - 0.5) * 2, 0.8, (random(c).nextDouble() - 0.5) * 2);
                }
            }
        });
        // Collects hotbar slots 0 to 8, empty ones included, and shuffles them with a
        // java.util.Random seeded from the level's RandomSource. It then writes them back, so
        // items only trade places and none are lost.
        LuckyOutcomes.add("shuffle", 3, LuckyOutcomes.Mood.BAD, c -> {
            Inventory inventory = c.player().getInventory();
            List<ItemStack> hotbar = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                hotbar.add(inventory.getItem(i));
            }
            Collections.shuffle(hotbar, new Random(random(c).nextLong()));
            for (int i = 0; i < 9; i++) {
                inventory.setItem(i, hotbar.get(i));
            }
        });
        // Takes between 3 and 7 levels, but never more than the player has. For example, a player
        // at level 2 who rolls 5 loses 2.
        LuckyOutcomes.add("xp_drain", 3, LuckyOutcomes.Mood.BAD, c -> c.player().giveExperienceLevels(-Math.min(c.player().experienceLevel, 3 + random(c).nextInt(5))));
        LuckyOutcomes.add("sky_drop", 3, LuckyOutcomes.Mood.BAD, c -> {
            // Teleports the player 25 blocks up and hands them a water bucket for a water landing.
            // The bucket is dropped nearby instead if the inventory is full.
            c.player().teleportTo(c.player().getX(), c.player().getY() + 25, c.player().getZ());
            if (!c.player().getInventory().add(new ItemStack(Items.WATER_BUCKET))) {
                LuckyOutcomes.pop(c, new ItemStack(Items.WATER_BUCKET));
            }
        });
        // Fills the 3x3x2 volume around the player, the player's own two cells included, with
        // cobwebs wherever set allows, then adds two cave spiders.
        LuckyOutcomes.add("cobweb_trap", 3, LuckyOutcomes.Mood.BAD, c -> {
            BlockPos feet = c.player().blockPosition();
            for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, 0, -1), feet.offset(1, 1, 1))) {
                set(c, p.immutable(), Blocks.COBWEB.defaultBlockState());
            }
            mobs(c, EntityType.CAVE_SPIDER, 2, 3, null);
        });
        // A null fill leaves the two cells the player occupies untouched, so the player is walled
        // in by packed ice without being suffocated.
        LuckyOutcomes.add("ice_prison", 2, LuckyOutcomes.Mood.BAD, c -> cage(c, Blocks.PACKED_ICE.defaultBlockState(), null));
        LuckyOutcomes.add("obsidian_tomb", 2, LuckyOutcomes.Mood.BAD, c -> {
            cage(c, Blocks.OBSIDIAN.defaultBlockState(), null);
            // The pickaxe's damage is set to 10 below its maximum, leaving it with 10 uses, enough
            // to dig out of the obsidian cage. It is dropped at the player if the inventory has no
            // room.
            ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
            pick.setDamageValue(pick.getMaxDamage() - 10);
            if (!c.player().getInventory().add(pick)) {
                c.player().drop(pick, false);
            }
        });
        // The anvil starts 10 blocks above the feet and falls only if that cell is air, so a roof
        // blocks the outcome.
        LuckyOutcomes.add("anvil_drop", 3, LuckyOutcomes.Mood.BAD, c -> {
            BlockPos above = c.player().blockPosition().above(10);
            if (level(c).getBlockState(above).isAir()) {
                FallingBlockEntity.fall(level(c), above, Blocks.ANVIL.defaultBlockState());
            }
        });
        // Each step strikes a damaging bolt at the player's current position, offset on x and z
        // with a normal spread of 4 blocks.
        LuckyOutcomes.add("lightning_storm", 2, LuckyOutcomes.Mood.BAD, c -> LuckyOutcomes.repeat(5, 12, i -> bolt(c, c.player().position().add(random(c).nextGaussian() * 4, 0, random(c).nextGaussian() * 4), false)));
        // Places infested stone two blocks from the block above the feet in all six directions, up
        // and down included, wherever set allows, and spawns four silverfish.
        LuckyOutcomes.add("infested", 2, LuckyOutcomes.Mood.BAD, c -> {
            for (Direction d : Direction.values()) {
                set(c, c.player().blockPosition().above().relative(d, 2), Blocks.INFESTED_STONE.defaultBlockState());
            }
            mobs(c, EntityType.SILVERFISH, 4, 2, null);
        });
    }
}
