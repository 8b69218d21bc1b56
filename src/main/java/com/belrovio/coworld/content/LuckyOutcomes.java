/*
 * Holds the lucky block's outcomes and plays them out, and places lucky blocks on freshly
 * generated overworld chunks. The static initializer fills one shared list of weighted outcomes,
 * each tagged with a mood. A trigger either runs the outcome with a given id or rolls a mood and
 * then a weighted pick within that mood. It then shows a mood-styled title with particles and
 * sound, and runs the outcome's action against a context of level, player and block position. The
 * small helpers are what the actions use to drop items, schedule repeated steps and spawn mobs
 * near the block.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.content.economy.Achievements;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldRole;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Only static methods are subscribed, so the class is never instantiated for the event bus.
 */
@EventBusSubscriber(modid = "coworld")
public final class LuckyOutcomes {

    /** The mood of an outcome; decides how likely it is and how the popup looks and sounds. */
    enum Mood { GOOD, FUN, BAD }

    /**
     * Everything an outcome action can touch. Built once per trigger; {@code pos}
     * is the lucky block's position and {@code center} the middle of that block.
     */
    record Ctx(ServerLevel level, ServerPlayer player, BlockPos pos) {
        /**
         * Offsets each axis by half a block, e.g. pos (10, 64, -3) gives (10.5, 64.5, -2.5).
         */
        Vec3 center() {
            return Vec3.atCenterOf(pos);
        }
    }

    /**
     * The id is the lookup key for trigger and the suffix of the subtitle's translation key; the
     * weight only competes with outcomes of the same mood, and a weight of 0 is never chosen by
     * the random roll.
     */
    record Outcome(String id, int weight, Mood mood, Consumer<Ctx> action) {
    }

    /**
     * Filled only during class initialization; its order decides both the walk in the weighted
     * roll and the fallback at index 0.
     */
    private static final List<Outcome> OUTCOMES = new ArrayList<>();
    /** Chance out of 100 that an outcome is a good one. */
    private static final int GOOD_CHANCE = 35;
    /** Chance out of 100 that an outcome is a fun one; the rest are bad. */
    private static final int FUN_CHANCE = 20;

    // Weights are relative to the other outcomes of the same mood.
    static {
        // Between 3 and 7 diamonds, since nextInt(5) yields 0..4; the emeralds below give 8..16
        // the same way.
        add("diamonds", 8, Mood.GOOD, c -> pop(c, new ItemStack(Items.DIAMOND, 3 + c.level.random.nextInt(5))));
        add("emeralds", 6, Mood.GOOD, c -> pop(c, new ItemStack(Items.EMERALD, 8 + c.level.random.nextInt(9))));
        // Twenty single ingots, one per scheduled call, at delays 0, 2, ... 38.
        add("gold_shower", 6, Mood.GOOD, c -> repeat(20, 2, i -> pop(c, new ItemStack(Items.GOLD_INGOT))));
        add("iron_armor", 6, Mood.GOOD,
                c -> pop(c, new ItemStack(Items.IRON_HELMET), new ItemStack(Items.IRON_CHESTPLATE),
                        new ItemStack(Items.IRON_LEGGINGS), new ItemStack(Items.IRON_BOOTS)));
        add("enchanted_sword", 4, Mood.GOOD, c -> pop(c, enchanted(c, new ItemStack(Items.DIAMOND_SWORD), 30)));
        add("enchanted_bow", 4, Mood.GOOD,
                c -> pop(c, enchanted(c, new ItemStack(Items.BOW), 30), new ItemStack(Items.ARROW, 32)));
        add("enchanted_pickaxe", 3, Mood.GOOD, c -> pop(c, enchanted(c, new ItemStack(Items.DIAMOND_PICKAXE), 30)));
        add("golden_apples", 6, Mood.GOOD, c -> pop(c, new ItemStack(Items.GOLDEN_APPLE, 3)));
        add("notch_apple", 1, Mood.GOOD, c -> pop(c, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE)));
        // Thirty orbs worth 8 each, 240 in total, launched upward with a small random sideways
        // drift.
        add("xp_fountain", 6, Mood.GOOD, c -> repeat(30, 2, i -> {
            ExperienceOrb orb = new ExperienceOrb(c.level, c.center().x, c.center().y + 0.3, c.center().z, 8);
            orb.setDeltaMovement((c.level.random.nextDouble() - 0.5) * 0.3, 0.45,
                    (c.level.random.nextDouble() - 0.5) * 0.3);
            c.level.addFreshEntity(orb);
        }));
        // spawn can return null, so each wolf is tamed only if it was actually created.
        add("wolves", 3, Mood.GOOD, c -> {
            for (int i = 0; i < 2; i++) {
                Wolf wolf = spawn(c, EntityType.WOLF);
                if (wolf != null) {
                    wolf.tame(c.player);
                }
            }
        });
        add("horse", 3, Mood.GOOD, c -> {
            Horse horse = spawn(c, EntityType.HORSE);
            if (horse != null) {
                horse.tameWithName(c.player);
                horse.equipSaddle(new ItemStack(Items.SADDLE), SoundSource.NEUTRAL);
            }
        });
        add("totem", 2, Mood.GOOD, c -> pop(c, new ItemStack(Items.TOTEM_OF_UNDYING)));
        add("elytra", 1, Mood.GOOD, c -> pop(c, new ItemStack(Items.ELYTRA), new ItemStack(Items.FIREWORK_ROCKET, 16)));
        add("netherite", 1, Mood.GOOD, c -> pop(c, new ItemStack(Items.NETHERITE_INGOT)));
        add("trident", 2, Mood.GOOD, c -> pop(c, new ItemStack(Items.TRIDENT)));
        add("ender_pearls", 4, Mood.GOOD, c -> pop(c, new ItemStack(Items.ENDER_PEARL, 8)));
        add("potions", 4, Mood.GOOD,
                c -> pop(c, potion(Items.SPLASH_POTION, Potions.STRONG_HEALING),
                        potion(Items.POTION, Potions.STRONG_STRENGTH), potion(Items.POTION, Potions.LONG_SWIFTNESS)));
        add("mending", 2, Mood.GOOD, c -> {
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            Holder.Reference<Enchantment> mending = c.level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING);
            book.enchant(mending, 1);
            pop(c, book);
        });
        add("feast", 5, Mood.GOOD,
                c -> pop(c, new ItemStack(Items.COOKED_BEEF, 16), new ItemStack(Items.BREAD, 8),
                        new ItemStack(Items.GOLDEN_CARROT, 8), new ItemStack(Items.CAKE)));
        add("beacon", 1, Mood.GOOD, c -> pop(c, new ItemStack(Items.BEACON)));
        add("fireworks", 5, Mood.FUN, c -> repeat(10, 6, i -> {
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
            // nextInt(16) covers every dye id, so any of the sixteen dye colors can be picked.
            int color = DyeColor.byId(c.level.random.nextInt(16)).getFireworkColor();
            FireworkExplosion.Shape shape = FireworkExplosion.Shape.values()[c.level.random
                    .nextInt(FireworkExplosion.Shape.values().length)];
            // Flight duration is 1 or 2; the explosion has trail and twinkle set and fades to
            // white.
            rocket.set(DataComponents.FIREWORKS,
                    new Fireworks(1 + c.level.random.nextInt(2),
                            List.of(new FireworkExplosion(shape, IntList.of(color), IntList.of(0xFFFFFF), true, true))));
            // Each rocket starts at the block's center height, up to 3 blocks off in x and z.
            Vec3 at = c.center()
                    .add((c.level.random.nextDouble() - 0.5) * 6.0, 0.0,
                            (c.level.random.nextDouble() - 0.5) * 6.0);
            c.level.addFreshEntity(new FireworkRocketEntity(c.level, at.x, at.y, at.z, rocket));
        }));
        add("villager", 3, Mood.FUN, c -> spawn(c, EntityType.VILLAGER));
        add("rainbow_sheep", 3, Mood.FUN, c -> {
            for (int i = 0; i < 5; i++) {
                Sheep sheep = spawn(c, EntityType.SHEEP);
                if (sheep != null) {
                    // Vanilla renders a sheep named jeb_ with cycling wool colors.
                    sheep.setCustomName(Component.literal("jeb_"));
                }
            }
        });
        add("chicken_rain", 3, Mood.FUN, c -> repeat(8, 4, i -> {
            // Created directly rather than through spawnAt, so no finalizeSpawn or poof particles,
            // and placed 14 blocks above the player with up to 4 blocks of horizontal spread.
            Chicken chicken = EntityType.CHICKEN.create(c.level);
            if (chicken != null) {
                chicken.moveTo(c.player.getX() + (c.level.random.nextDouble() - 0.5) * 8.0,
                        c.player.getY() + 14.0,
                        c.player.getZ() + (c.level.random.nextDouble() - 0.5) * 8.0, 0.0F, 0.0F);
                c.level.addFreshEntity(chicken);
            }
        }));
        add("disappointment", 3, Mood.FUN, c -> {
            ItemStack stick = new ItemStack(Items.STICK);
            // Custom names display italic by default, so italics are switched off to make the name
            // look like a plain item name.
            stick.set(DataComponents.CUSTOM_NAME,
                    Component.translatable("coworld.lucky.item.stick")
                            .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY)));
            pop(c, stick);
        });
        add("music", 2, Mood.FUN, c -> {
            Item[] discs = {Items.MUSIC_DISC_CAT, Items.MUSIC_DISC_BLOCKS, Items.MUSIC_DISC_CHIRP,
                    Items.MUSIC_DISC_MALL, Items.MUSIC_DISC_STAL, Items.MUSIC_DISC_PIGSTEP, Items.MUSIC_DISC_OTHERSIDE,
                    Items.MUSIC_DISC_RELIC};
            pop(c, new ItemStack(Items.JUKEBOX), new ItemStack(discs[c.level.random.nextInt(discs.length)]));
        });
        // 70 ticks at amplifier 1, i.e. Levitation II.
        add("levitation", 3, Mood.FUN,
                c -> c.player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 70, 1)));
        add("tnt", 5, Mood.BAD, c -> {
            // Three primed TNT in a ring around the block, fusing one after another.
            for (int i = 0; i < 3; i++) {
                // Angles of 0, 120 and 240 degrees at radius 2 from the block center.
                double angle = i * Math.PI * 2.0 / 3.0;
                PrimedTnt tnt = new PrimedTnt(c.level, c.center().x + Math.cos(angle) * 2.0, c.center().y,
                        c.center().z + Math.sin(angle) * 2.0, null);
                // Fuses of 60, 70 and 80 ticks make the three explode in sequence.
                tnt.setFuse(60 + i * 10);
                c.level.addFreshEntity(tnt);
            }
            // A null player sends the sound to every nearby listener, including the triggering
            // player.
            c.level.playSound(null, c.pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.0F);
        });
        add("zombies", 5, Mood.BAD, c -> {
            for (int i = 0; i < 5; i++) {
                Mob zombie = spawnAround(c, EntityType.ZOMBIE, 4);
                if (zombie != null) {
                    // Set after spawnAround, whose finalizeSpawn may already have equipped gear,
                    // so these slots always end up as given here.
                    zombie.setItemSlot(EquipmentSlot.HEAD,
                            new ItemStack(c.level.random.nextBoolean() ? Items.IRON_HELMET : Items.LEATHER_HELMET));
                    zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
                }
            }
        });
        add("charged_creeper", 3, Mood.BAD, c -> {
            Creeper creeper = spawnAround(c, EntityType.CREEPER, 3);
            if (creeper != null) {
                // The bolt is only visual, so it neither damages nor ignites anything itself.
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(c.level);
                if (bolt != null) {
                    bolt.moveTo(creeper.position());
                    bolt.setVisualOnly(true);
                    c.level.addFreshEntity(bolt);
                }
                // thunderHit charges the creeper but also sets it on fire, so the fire is cleared
                // straight after.
                creeper.thunderHit(c.level, bolt);
                creeper.clearFire();
            }
        });
        add("jockeys", 2, Mood.BAD, c -> {
            for (int i = 0; i < 2; i++) {
                Mob spider = spawnAround(c, EntityType.SPIDER, 4);
                Mob skeleton = spawnAround(c, EntityType.SKELETON, 4);
                // Each mob is spawned on its own, so if one of the pair fails the other stays as a
                // lone mob.
                if (spider != null && skeleton != null) {
                    skeleton.startRiding(spider);
                }
            }
        });
        add("cave_spiders", 3, Mood.BAD, c -> {
            for (int i = 0; i < 6; i++) {
                spawnAround(c, EntityType.CAVE_SPIDER, 3);
            }
        });
        add("silverfish", 3, Mood.BAD, c -> {
            for (int i = 0; i < 8; i++) {
                spawnAround(c, EntityType.SILVERFISH, 2);
            }
        });
        add("witches", 3, Mood.BAD, c -> {
            spawnAround(c, EntityType.WITCH, 4);
            spawnAround(c, EntityType.WITCH, 4);
        });
        add("anvil_rain", 4, Mood.BAD, c -> repeat(5, 8, i -> {
            // The player's position is read when each scheduled drop runs, so anvils follow a
            // moving player; offsets are -1..1 in x and z.
            BlockPos above = c.player.blockPosition()
                    .offset(c.level.random.nextInt(3) - 1, 12, c.level.random.nextInt(3) - 1);
            // Only air is used as a start point, so no existing block 12 above the player is
            // replaced.
            if (c.level.getBlockState(above).isAir()) {
                FallingBlockEntity.fall(c.level, above, Blocks.ANVIL.defaultBlockState());
            }
        }));
        add("lightning", 3, Mood.BAD, c -> {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(c.level);
            if (bolt != null) {
                bolt.moveTo(c.player.position());
                c.level.addFreshEntity(bolt);
            }
        });
        add("prison", 3, Mood.BAD, c -> {
            // Encases the player in a 3x4x3 shell, leaving the two blocks they stand in free.
            BlockPos feet = c.player.blockPosition();
            // The box spans 3x4x3 = 36 positions, from one below the feet to two above.
            for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 2, 1))) {
                // Excludes exactly the feet and head cells of the player's column, so up to 34
                // blocks, floor and ceiling included, are placed wherever the current block can be
                // replaced.
                boolean shell = p.getX() != feet.getX() || p.getZ() != feet.getZ() || p.getY() < feet.getY()
                        || p.getY() > feet.getY() + 1;
                if (shell && c.level.getBlockState(p).canBeReplaced()) {
                    c.level.setBlockAndUpdate(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                }
            }
            // Centers the player in the freed column so they are not left overlapping the new
            // walls.
            c.player.teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        });
        add("curse", 3, Mood.BAD, c -> {
            // Each effect lasts 200 ticks; slowness uses amplifier 1, i.e. Slowness II.
            c.player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
            c.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1));
            c.player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
        });
        add("vexes", 2, Mood.BAD, c -> {
            for (int i = 0; i < 3; i++) {
                spawnAround(c, EntityType.VEX, 2);
            }
        });
        add("phantoms", 2, Mood.BAD, c -> {
            for (int i = 0; i < 3; i++) {
                Mob phantom = spawnAround(c, EntityType.PHANTOM, 3);
                if (phantom != null) {
                    // spawnAround stands the phantom on the ground, so it is lifted to 10 blocks
                    // above the player.
                    phantom.moveTo(phantom.getX(), c.player.getY() + 10.0, phantom.getZ());
                }
            }
        });
        // Runs after every built-in outcome above is added, so anything it registers comes later
        // in the list and index 0 stays "diamonds".
        LuckyPack.register();
    }

    /**
     * No duplicate check; with a repeated id, trigger by id always finds the earlier one, and
     * ids() lists both.
     */
    static void add(String id, int weight, Mood mood, Consumer<Ctx> action) {
        OUTCOMES.add(new Outcome(id, weight, mood, action));
    }

    private LuckyOutcomes() {
    }

    /** The outcome with this id, played out; a random pick when unknown. */
    public static String trigger(ServerLevel level, ServerPlayer player, BlockPos pos, String id) {
        // Linear search in registration order; the first outcome whose id matches wins.
        for (Outcome outcome : OUTCOMES) {
            if (outcome.id.equals(id)) {
                // An immutable copy matters because scheduled steps from repeat read the position
                // later, after a mutable caller position may have moved.
                Ctx ctx = new Ctx(level, player, pos.immutable());
                announce(ctx, outcome);
                outcome.action.accept(ctx);
                return outcome.id;
            }
        }
        // Unknown or null-free non-matching ids fall back to the random roll, and the returned id
        // then names what actually ran.
        return trigger(level, player, pos);
    }

    /**
     * Ids in registration order, one per registered outcome.
     */
    public static Stream<String> ids() {
        return OUTCOMES.stream().map(Outcome::id);
    }

    static String trigger(ServerLevel level, ServerPlayer player, BlockPos pos) {
        int moodRoll = level.getRandom().nextInt(100);
        // With 35 and 20, rolls 0..34 give GOOD, 35..54 FUN and 55..99 BAD, i.e. 35/20/45 percent.
        Mood mood = moodRoll < GOOD_CHANCE ? Mood.GOOD : moodRoll < GOOD_CHANCE + FUN_CHANCE ? Mood.FUN : Mood.BAD;
        int total = OUTCOMES.stream().filter(o -> o.mood == mood).mapToInt(Outcome::weight).sum();
        // nextInt rejects a bound of 0, so a mood with no weight still rolls, yielding 0.
        int roll = level.getRandom().nextInt(Math.max(1, total));
        // Stays the pick only when the walk below finds nothing, e.g. when the rolled mood has
        // zero total weight.
        Outcome chosen = OUTCOMES.get(0);
        for (Outcome outcome : OUTCOMES) {
            if (outcome.mood != mood) {
                continue;
            }
            // Subtracts weights in list order until the roll goes negative; a GOOD roll of 10
            // passes diamonds (10-8=2) and stops at emeralds (2-6=-4).
            roll -= outcome.weight;
            if (roll < 0) {
                chosen = outcome;
                break;
            }
        }
        Ctx ctx = new Ctx(level, player, pos.immutable());
        // Only the random path checks this, so triggers by id never count toward the "gambler"
        // grant.
        if (Achievements.count(player, "lucky", 1) >= 10) {
            Achievements.grant(player, "gambler");
        }
        announce(ctx, chosen);
        chosen.action.accept(ctx);
        CoWorld.LOGGER.debug("Lucky block at {} for {}: {}", pos, player.getScoreboardName(), chosen.id);
        return chosen.id;
    }

    private static void announce(Ctx c, Outcome outcome) {
        // The color is applied to the mood title only; the subtitle is always white.
        ChatFormatting color = switch (outcome.mood) {
            case GOOD -> ChatFormatting.GREEN;
            case FUN -> ChatFormatting.GOLD;
            case BAD -> ChatFormatting.RED;
        };
        // Title and subtitle come from translation keys built from the mood name in lower case and
        // the outcome id, e.g. coworld.lucky.mood.good and coworld.lucky.diamonds.
        Chat.title(c.player,
                Component.translatable("coworld.lucky.mood." + outcome.mood.name().toLowerCase())
                        .withStyle(color, ChatFormatting.BOLD),
                Component.translatable("coworld.lucky." + outcome.id).withStyle(ChatFormatting.WHITE),
                4, 40, 12);
        Vec3 at = c.center();
        switch (outcome.mood) {
            case GOOD -> {
                c.level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, at.x, at.y, at.z, 40, 0.4, 0.4, 0.4, 0.4);
                sound(c, SoundEvents.PLAYER_LEVELUP, 1.4F);
            }
            case FUN -> {
                c.level.sendParticles(ParticleTypes.NOTE, at.x, at.y + 0.5, at.z, 12, 0.6, 0.4, 0.6, 1.0);
                sound(c, SoundEvents.NOTE_BLOCK_BELL.value(), 1.2F);
            }
            case BAD -> {
                c.level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 30, 0.4, 0.4, 0.4, 0.02);
                c.level.sendParticles(ParticleTypes.WITCH, at.x, at.y, at.z, 20, 0.5, 0.5, 0.5, 0.1);
                sound(c, SoundEvents.WITCH_CELEBRATE, 0.8F);
            }
        }
    }

    /**
     * Played at the block position for all nearby listeners, at full volume with the given pitch.
     */
    static void sound(Ctx c, SoundEvent sound, float pitch) {
        c.level.playSound(null, c.pos, sound, SoundSource.BLOCKS, 1.0F, pitch);
    }

    /**
     * Each stack becomes its own item entity at the block center, pushed up by 0.35..0.5 with up
     * to 0.125 sideways drift on each horizontal axis.
     */
    static void pop(Ctx c, ItemStack... stacks) {
        Vec3 at = c.center();
        for (ItemStack stack : stacks) {
            ItemEntity item = new ItemEntity(c.level, at.x, at.y, at.z, stack);
            item.setDeltaMovement((c.level.random.nextDouble() - 0.5) * 0.25,
                    0.35 + c.level.random.nextDouble() * 0.15,
                    (c.level.random.nextDouble() - 0.5) * 0.25);
            // Keeps the item from being picked up the moment it appears.
            item.setDefaultPickUpDelay();
            c.level.addFreshEntity(item);
        }
    }

    /**
     * Schedules times calls through Tasks.later with delays 0, everyTicks, 2*everyTicks and so on;
     * the first call gets a delay of 0.
     */
    static void repeat(int times, int everyTicks, IntConsumer action) {
        for (int i = 0; i < times; i++) {
            // The loop variable changes, so the lambda needs its own effectively final copy of the
            // index.
            int index = i;
            Tasks.later(i * everyTicks, () -> action.accept(index));
        }
    }

    /**
     * Uses the level's random source, so the same call can give different enchantments each time;
     * the levels value is the enchanting power used for the pick.
     */
    static ItemStack enchanted(Ctx c, ItemStack stack, int levels) {
        return EnchantmentHelper.enchantItem(
                c.level.getRandom(), stack, levels, c.level.registryAccess(), Optional.empty());
    }

    static ItemStack potion(Item item, Holder<Potion> potion) {
        return PotionContents.createItemStack(item, potion);
    }

    /**
     * Feet go at the bottom of the block's own cell, centered in x and z.
     */
    static <T extends Entity> T spawn(Ctx c, EntityType<T> type) {
        return spawnAt(c, type, c.center().x, c.pos.getY(), c.center().z);
    }

    static <T extends Entity> T spawnAround(Ctx c, EntityType<T> type, int radius) {
        double angle = c.level.getRandom().nextDouble() * Math.PI * 2;
        // Distance ranges from 1.5 to 1.5 + radius, so a radius of 4 gives 1.5..5.5 blocks from
        // the center.
        double distance = 1.5 + c.level.getRandom().nextDouble() * radius;
        double x = c.center().x + Math.cos(angle) * distance;
        double z = c.center().z + Math.sin(angle) * distance;
        // Stand on the surface there, but fall back to the block's height when that is far above it.
        int y = Math.max(c.pos.getY(),
                c.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)));
        // With the block at y 64, a surface at 66 is used, a surface at 70 falls back to 64, and a
        // surface at 60 is lifted to 64 by the max above.
        if (y - c.pos.getY() > 4) {
            y = c.pos.getY();
        }
        return spawnAt(c, type, x, y, z);
    }

    static <T extends Entity> T spawnAt(Ctx c, EntityType<T> type, double x, double y, double z) {
        // create can return null, and callers null-check the result for that reason.
        T entity = type.create(c.level);
        if (entity == null) {
            return null;
        }
        // Random yaw from 0 to 360 degrees, pitch 0.
        entity.moveTo(x, y, z, c.level.getRandom().nextFloat() * 360, 0);
        if (entity instanceof Mob mob) {
            // Only mobs get finalizeSpawn, with the local difficulty and EVENT as spawn type;
            // other entities are added as created.
            mob.finalizeSpawn(c.level, c.level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        }
        c.level.addFreshEntity(entity);
        c.level.sendParticles(ParticleTypes.POOF, x, y + 0.5, z, 8, 0.3, 0.3, 0.3, 0.02);
        return entity;
    }

    /** Newly generated overworld chunks sometimes get a lucky block on their surface. */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Skips chunks that were loaded before, levels that are not CoWorldLevel, non-overworld
        // roles and worlds with the parameter switched off.
        if (!event.isNewChunk() || !(event.getLevel() instanceof CoWorldLevel level)
                || level.role() != WorldRole.OVERWORLD || !WorldParams.isActive(level, Parameters.LUCKY_BLOCKS)) {
            return;
        }
        // The parameter's value acts as a percent chance, so a value of 10 places a block in about
        // one new chunk out of ten.
        if (level.getRandom().nextInt(100) >= WorldParams.value(level, Parameters.LUCKY_BLOCKS)) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        Build.whenReady(level, chunk, c -> {
        // Up to six random columns are tried; if none qualifies, the chunk gets no lucky block.
        for (int attempt = 0; attempt < 6; attempt++) {
            int x = chunk.getMinBlockX() + level.getRandom().nextInt(16);
            int z = chunk.getMinBlockZ() + level.getRandom().nextInt(16);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // The heightmap gives the first free position above the surface, which must be air
            // over a solid block holding no fluid.
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.below()).isSolid()
                    && level.getFluidState(pos.below()).isEmpty()) {
                // UPDATE_CLIENTS sends the change to clients without notifying neighboring blocks.
                level.setBlock(pos, CoWorldContent.LUCKY_BLOCK.get().defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                // Leaves the whole callback, so at most one lucky block is placed per chunk.
                return;
            }
        }
        });
    }
}
