/*
 * Tests world-level features, each in a fresh world with the parameters under test turned on:
 * seasons and crop growth, blood moons and invasions, mini bosses, coin ore and admin events,
 * rising lava and weathering, meteors, treasure and weekly hunts, elite mobs and lucky outcomes.
 * world creates alpha, joins it, and only then turns on parameters. Results come from command
 * output, from the hud and 'me' texts, or from direct reads of blocks, entities and saved data
 * through level, which assumes alpha's overworld. invaders finds the raid's mobs by a persistent
 * tag. Every test quits the host in finally.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.CoWorldLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import standin.Host;

/** World events and content, run from the start: seasons, night events, bosses, coin ore, admin events. */
class WorldEventsTest {

    /**
     * Parameters are turned on after the join, in the order given. An entry may carry a value
     * after a space, as in 'seasons 1'.
     */
    private static Host world(Path dir, String generator, String... params) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        host.run("/coworld create alpha " + generator);
        host.run("/coworld join alpha");
        for (String param : params) host.run("/coworld param alpha on " + param);
        return host;
    }

    @Test
    void seasonsAdvanceAreAnnouncedReachTheClientAndMeltSnow(@TempDir Path dir) {
        Host host = world(dir, "flat", "seasons 1");
        try {
            // Snow goes on a 5 by 5 grid, every other block from 4 to 12, for 25 spots.
            for (int x = 4; x <= 12; x += 2) for (int z = 4; z <= 12; z += 2) host.run("place " + x + " -60 " + z + " snow");
            // One full 24000-tick day must bring summer with 'seasons 1'.
            String day = host.run("tick 24000");
            assertTrue(day.contains("Summer arrives"), day);
            assertTrue(host.run("hud").contains("Summer  1/1"), "the client got the season");
            int melted = 0;
            for (int x = 4; x <= 12; x += 2) for (int z = 4; z <= 12; z += 2) {
                // A break that reports 'not broken' means the snow is already gone, so that spot
                // counts as melted. One melted spot out of 25 is enough.
                if (host.run("break " + x + " -60 " + z).contains("not broken")) melted++;
            }
            assertTrue(melted > 0, "spring melts snow in a warm biome");
        } finally {
            host.quit();
        }
    }

    private static CoWorldLevel level() {
        return CoWorldManager.get("alpha").orElseThrow().overworld();
    }

    /** Plants 64 wheat on farmland, lets them grow for the given ticks and returns their summed age. */
    private static int grow(Host host, int ticks) {
        // Both calls use the same 8 by 8 patch, x and z from 20 to 27, so the second call places
        // over the first crops.
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) {
            host.run("place " + (20 + x) + " -61 " + (20 + z) + " farmland");
            host.run("place " + (20 + x) + " -60 " + (20 + z) + " wheat");
        }
        host.run("tick " + ticks);
        int age = 0;
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) {
            // Wheat age runs 0 to 7, so the sum over 64 crops is at most 448.
            age += level().getBlockState(new BlockPos(20 + x, -60, 20 + z)).getValue(CropBlock.AGE);
        }
        return age;
    }

    @Test
    void cropsGrowFasterInSpringThanInWinter(@TempDir Path dir) {
        // Days pass ten times as fast and random ticks come ten times as often.
        Host host = world(dir, "flat", "seasons 1", "day_length 2", "fast_time 10");
        try {
            // Spring is measured first; 5300 more ticks must then bring winter before the second
            // measurement.
            int spring = grow(host, 2000);
            assertTrue(host.run("tick 5300").contains("Winter arrives"));
            int winter = grow(host, 2000);
            // Spring must exceed three times winter; for example, 300 against 90 passes.
            assertTrue(spring > 3 * winter, "spring " + spring + ", winter " + winter);
        } finally {
            host.quit();
        }
    }

    @Test
    void bloodMoonIsAnnouncedAndSurvivingItGivesTheAchievement(@TempDir Path dir) {
        Host host = world(dir, "flat", "custom_advancements", "blood_moon");
        try {
            // The debug command starts a blood moon. Survival at dawn, 10000 ticks later, must
            // show as an achievement toast in the hud.
            host.run("/coworld debug bloodmoon");
            assertTrue(host.run("tick 20").contains("Blood Moon"));
            String dawn = host.run("tick 10000");
            assertTrue(dawn.contains("The blood moon fades"), dawn);
            assertTrue(host.run("hud").contains("Blood Moon Survivor"), "the achievement toast");
        } finally {
            host.quit();
        }
    }

    @Test
    void invasionShowsItsBarAndRetreatsAtSunrise(@TempDir Path dir) {
        Host host = world(dir, "flat", "invasions");
        try {
            host.run("/coworld debug invasion");
            // Twenty ticks after the start, six invaders are announced, and the boss bar counts
            // them.
            assertTrue(host.run("tick 20").contains("6 invaders approach"));
            assertTrue(host.run("hud").contains("Invasion: 6 left"), "the boss bar");
            // Sunrise ends the raid and must remove its bar.
            assertTrue(host.run("tick 10000").contains("The invaders retreat."));
            assertFalse(host.run("hud").contains("Invasion:"), "the bar is gone");
        } finally {
            host.quit();
        }
    }

    @Test
    void miniBossIsSummonedWithABarAndDropsItsLoot(@TempDir Path dir) {
        // In a void world the boss lands beside the player, at +8 +8.
        Host host = world(dir, "void");
        try {
            assertTrue(host.run("/coworld debug boss necromancer").contains("A mini boss has appeared near Alex"));
            assertTrue(host.run("tick 20").isEmpty() && host.run("hud").contains("Necromancer"), "the boss bar");
            // The kill command is aimed at zombies, and the output must report the Necromancer's
            // defeat.
            assertTrue(host.run("kill zombie").contains("Necromancer was defeated"));
            // Standing where the boss fell picks up its loot after two ticks: a diamond and two
            // golden apples.
            host.run("goto 8 64 8");
            host.run("tick 2");
            String me = host.run("me");
            assertTrue(me.contains("minecraft:diamond,") && me.contains("2 minecraft:golden_apple"), me);
            assertFalse(host.run("hud").contains("Necromancer"), "the bar is gone");
        } finally {
            host.quit();
        }
    }

    @Test
    void coinOreDropsShardsAndAdminDoubleDropsDoublesThem(@TempDir Path dir) {
        Host host = world(dir, "flat", "currency", "admin_events");
        try {
            // The event lasts 5 minutes, so after 20 ticks (one second) the bar reads 4:59.
            assertTrue(host.run("/event double_drops 5").contains("Double Drops"));
            host.run("tick 20");
            assertTrue(host.run("hud").contains("Double Drops: 4:59 left"), "the boss bar");
            host.run("give iron_pickaxe");
            // The ore is broken with an iron pickaxe, and the player then stands on the spot to
            // collect. One shard doubled gives 2.
            host.run("place 3 -60 3 coworld:coin_ore");
            host.run("break 3 -60 3");
            host.run("goto 3 -60 3");
            host.run("tick 2");
            assertTrue(host.run("me").contains("2 coworld:ecu_shard"), "a level 1 vein drops one shard, doubled");
            // Stopping the event must remove its bar within 20 ticks.
            host.run("/event stop");
            host.run("tick 20");
            assertFalse(host.run("hud").contains("Double Drops"), "stop removes the bar");
        } finally {
            host.quit();
        }
    }

    @Test
    void adminXpBoostShowsItsBarAndTriplesTheExperienceOfAKill(@TempDir Path dir) {
        Host host = world(dir, "flat", "admin_events");
        try {
            assertTrue(host.run("/event xp_boost 5").contains("XP Boost"));
            host.run("tick 20");
            assertTrue(host.run("hud").contains("XP Boost: 4:59 left"), "the boss bar");
            host.run("spawn zombie 9 -60 9");
            for (int i = 0; i < 10; i++) host.run("attack zombie");
            host.run("tick 2");
            // Ten attacks kill the zombie. Tripled, 5 experience becomes 15, which reaches level 1
            // (7 points in vanilla), while 5 alone would stay at level 0.
            assertTrue(host.run("me").contains("level 1"), "15 points instead of a zombie's 5");
        } finally {
            host.quit();
        }
    }

    @Test
    void adminEventsStartSupplyMeteorsAndTheHuntAndNeedTheRule(@TempDir Path dir) {
        Host host = world(dir, "flat");
        try {
            // Without admin_events, the refusal names the Admin Events rule.
            assertTrue(host.run("/event supply").contains("Admin Events"), "refused without admin_events");
            host.run("/coworld param alpha on admin_events");
            assertTrue(host.run("/event supply").contains("Supply Drop!"));
            assertTrue(host.run("/event meteors").contains("Meteor Shower!"));
            assertTrue(host.run("/event hunt").contains("The treasure lies near"));
        } finally {
            host.quit();
        }
    }

    @Test
    void risingLavaClimbsABlockAPeriodWithItsBar(@TempDir Path dir) {
        Host host = world(dir, "flat", "rising_lava 1");
        try {
            host.run("tick 400");
            // 400 ticks is 20 seconds, and one block a second from Y -64 gives Y -44.
            assertTrue(host.run("hud").contains("Lava at Y -44"), "one block a second from the bottom");
            // Y -50 is air above the flat ground and below the lava top at -44, so the break must
            // not report 'not broken'.
            assertFalse(host.run("break 0 -50 0").contains("not broken"), "the air below is lava now");
        } finally {
            host.quit();
        }
    }

    @Test
    void ruinedWorldWeathersTheSurfaceOfNewChunks(@TempDir Path dir) {
        Host host = world(dir, "flat", "ruined_world");
        try {
            // Moving to 168,168 reaches new chunks. The scan covers chunk 10,10, blocks 160 to
            // 175, on the grass layer at Y -61.
            host.run("goto 168 -60 168");
            host.run("tick 2");
            int weathered = 0;
            for (int x = 160; x < 176; x++) for (int z = 160; z < 176; z++) {
                var top = level().getBlockState(new BlockPos(x, -61, z));
                if (top.is(Blocks.COARSE_DIRT) || top.is(Blocks.ROOTED_DIRT)) weathered++;
            }
            // More than 20 of the 256 columns must have turned to coarse or rooted dirt.
            assertTrue(weathered > 20, "about a quarter of the grass weathers: " + weathered);
        } finally {
            host.quit();
        }
    }

    @Test
    void meteorShowerLeavesMeteoritesThatDropOres(@TempDir Path dir) {
        // Normal terrain: grass at 63 over dirt and stone, deep enough for a crater.
        Host host = world(dir, "normal", "admin_events");
        try {
            // The spawn is prepared, then the player arrives.
            for (int i = 0; i < 100 && !host.run("me").contains("alpha/overworld"); i++) host.run("tick 20");
            host.run("/event meteors");
            // 1900 ticks gives the shower time to land.
            host.run("tick 1900");
            BlockPos found = null;
            // Scans a 201 by 201 area from Y 50 to 63, keeping the last meteorite found.
            // immutable() is needed because betweenClosed reuses one mutable position.
            for (BlockPos pos : BlockPos.betweenClosed(-100, 50, -100, 100, 63, 100)) {
                if (level().getBlockState(pos).is(com.belrovio.coworld.content.CoWorldContent.METEORITE.get())) found = pos.immutable();
            }
            assertTrue(found != null, "a meteor struck near the player");
            host.run("give iron_pickaxe");
            host.run("break " + found.getX() + " " + found.getY() + " " + found.getZ());
            host.run("goto " + found.getX() + " " + found.getY() + " " + found.getZ());
            host.run("tick 2");
            String me = host.run("me");
            // Any one of the four ores counts as a meteorite drop.
            assertTrue(java.util.regex.Pattern.compile("minecraft:(iron_ingot|gold_ingot|diamond|netherite_scrap)").matcher(me).find(), me);
        } finally {
            host.quit();
        }
    }

    @Test
    void treasureMapLeadsToABuriedChest(@TempDir Path dir) {
        Host host = world(dir, "flat", "hidden_treasures");
        try {
            host.run("give coworld:treasure_map");
            assertTrue(host.run("useitem").contains("Treasure: "));
            CompoundTag tag = level().players().get(0).getMainHandItem()
                    .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // The stack's custom data holds a packed position under 'Treasure' when present,
            // otherwise under 'Spot'.
            BlockPos spot = BlockPos.of(tag.getLong(tag.contains("Treasure") ? "Treasure" : "Spot"));
            host.run("goto " + spot.getX() + " -60 " + spot.getZ());
            host.run("tick 40");
            assertTrue(host.run("useitem").contains("The treasure is right here! Dig!"));
            // After the second use the data holds 'Treasure', which must be a chest under the
            // spot.
            tag = level().players().get(0).getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag();
            BlockPos chest = BlockPos.of(tag.getLong("Treasure"));
            assertTrue(level().getBlockState(chest).is(Blocks.CHEST), "the chest is buried under the spot");
            // Breaking the chest marks the treasure found, and the map then says so.
            host.run("break " + chest.getX() + " " + chest.getY() + " " + chest.getZ());
            host.run("tick 40");
            assertTrue(host.run("useitem").contains("This treasure has already been found"));
        } finally {
            host.quit();
        }
    }

    @Test
    void weeklyHuntHintNarrowsAndOpeningTheChestPays(@TempDir Path dir) {
        // A day lasts 2400 ticks; the hunt starts on day 0 and hints again each morning.
        Host host = world(dir, "flat", "weekly_hunt", "currency", "day_length 2");
        try {
            String start = host.run("tick 100");
            // On day 0 the hint radius is 200 with 7 days left. One 2400-tick day later it is 165
            // with 6 days left.
            assertTrue(start.contains("Weekly Hunt") && start.contains("within 200 blocks. Days left: 7"), start);
            assertTrue(host.run("tick 2400").contains("within 165 blocks. Days left: 6"));
            // The chest position is read from the world's saved custom data, compound Hunt, key
            // Pos, as a packed long.
            BlockPos chest = BlockPos.of(CoWorldManager.get("alpha").orElseThrow().levelData().custom()
                    .getCompound("Hunt").getLong("Pos"));
            host.run("goto " + chest.getX() + " -60 " + chest.getZ());
            assertTrue(host.run("use " + chest.getX() + " " + chest.getY() + " " + chest.getZ()).contains("Treasure found!"));
            // Opening the chest must pay 250 ECU.
            assertTrue(host.run("/balance").contains("Balance: 250 ECU"));
        } finally {
            host.quit();
        }
    }

    @Test
    void eliteMobsGetAnAffixOnSpawnAndGiveTripleExperience(@TempDir Path dir) {
        Host host = world(dir, "flat", "elite_mobs 25");
        try {
            int elite = -1;
            // Up to 40 zombies are spawned until one has an affix. At 25%, the chance that all 40
            // stay ordinary is 0.75^40, about 1e-5.
            for (int i = 0; i < 40 && elite < 0; i++) {
                String out = host.run("spawn zombie 30 -60 30");
                int id = Integer.parseInt(out.substring(out.indexOf('#') + 1).trim());
                var mob = (net.minecraft.world.entity.Mob) level().getEntity(id);
                if (com.belrovio.coworld.content.EliteMobs.affixOf(mob).isPresent()) {
                    // An elite must have at least 40 maximum health, twice a zombie's 20, and a
                    // name ending in ' Zombie'.
                    assertTrue(mob.getMaxHealth() >= 40 && mob.getName().getString().endsWith(" Zombie"),
                            "buffed and named by its affix");
                    elite = id;
                }
            }
            assertTrue(elite >= 0, "a quarter of the hostile spawns turn elite");
            host.run("give diamond_sword");
            host.run("goto 30 -60 30");
            while (level().getEntity(elite) != null) host.run("attack " + elite);
            host.run("tick 2");
            // Tripled, a zombie's 5 experience is 15, enough for level 1.
            assertTrue(host.run("me").contains("level 1"), "15 points instead of a zombie's 5");
        } finally {
            host.quit();
        }
    }

    @Test
    void luckyOutcomeRunsByName(@TempDir Path dir) {
        Host host = world(dir, "flat");
        try {
            // Runs the named outcome directly rather than by chance.
            String out = host.run("/coworld debug lucky lightning");
            assertTrue(out.contains("lucky outcome: lightning") && out.contains("Struck by lightning"), out);
        } finally {
            host.quit();
        }
    }

    /** The invaders of the running raid, read through the server. */
    private static java.util.List<net.minecraft.world.entity.Mob> invaders() {
        java.util.List<net.minecraft.world.entity.Mob> list = new java.util.ArrayList<>();
        for (var e : level().getAllEntities()) {
            // Only living mobs carrying the invader tag in their persistent data are listed.
            if (e instanceof net.minecraft.world.entity.Mob mob && mob.isAlive()
                    && mob.getPersistentData().getBoolean(NightEvents.INVADER_TAG)) list.add(mob);
        }
        return list;
    }

    @Test
    void aRaidOnABloodMoonNightGetsTheBloodMoonBoost(@TempDir Path dir) {
        Host host = world(dir, "flat", "blood_moon", "invasions");
        try {
            host.run("/coworld debug bloodmoon");
            host.run("/coworld debug invasion");
            host.run("tick 20");
            assertFalse(invaders().isEmpty(), "the raid started");
            for (var mob : invaders()) {
                var health = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
                // Each invader's maximum health must equal exactly 1.5 times its base value; for
                // example, base 20 gives 30.
                assertTrue(mob.getMaxHealth() == health.getBaseValue() * 1.5, mob + " has " + mob.getMaxHealth());
            }
        } finally {
            host.quit();
        }
    }

    @Test
    void aWonRaidNeverOverwritesBlocksWithItsChest(@TempDir Path dir) {
        Host host = world(dir, "flat", "invasions");
        try {
            host.run("goto 0 -60 0");
            var player = level().players().get(0);
            // Stone two blocks ahead and two blocks above fills spots a reward chest could take.
            // After the win both must still be stone, and the loot must reach the player.
            BlockPos ahead = player.blockPosition().relative(player.getDirection(), 2);
            BlockPos above = player.blockPosition().above(2);
            host.run("place " + ahead.getX() + " " + ahead.getY() + " " + ahead.getZ() + " stone");
            host.run("place " + above.getX() + " " + above.getY() + " " + above.getZ() + " stone");
            host.run("/coworld debug invasion");
            host.run("tick 20");
            // Every invader is killed by id, so the raid is won.
            for (var mob : invaders()) host.run("kill " + mob.getId());
            assertTrue(host.run("tick 20").contains("Invasion repelled!"));
            assertTrue(level().getBlockState(above).is(Blocks.STONE) && level().getBlockState(ahead).is(Blocks.STONE));
            assertTrue(host.run("me").contains("minecraft:diamond"), "the loot went to the player");
        } finally {
            host.quit();
        }
    }

    @Test
    void risingLavaFloodsAroundEveryPlayer(@TempDir Path dir) {
        // A world of its own: within one run the flooded chunks are remembered by world id.
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create lava flat");
            host.run("/coworld join lava");
            host.run("/coworld param lava on rising_lava 1");
            host.run("as Bob");
            host.run("/coworld join lava");
            // Bob moves 1000 blocks from Alex, so the lava there can only come from flooding
            // around Bob.
            host.run("goto 1000 -60 1000");
            host.run("tick 400");
            // After 400 ticks the lava should reach about Y -44, so Y -50 in Bob's column must
            // already be lava.
            assertTrue(CoWorldManager.get("lava").orElseThrow().overworld().getBlockState(new BlockPos(1000, -50, 1000))
                    .is(Blocks.LAVA), "Bob's chunks flood too");
        } finally {
            host.quit();
        }
    }

    @Test
    void aLegendaryChestHoldsAllItsCoins(@TempDir Path dir) {
        Host host = world(dir, "flat", "currency");
        try {
            host.run("goto 0 -60 0");
            var player = level().players().get(0);
            // The legendary chest is read at the block two steps ahead in the player's facing
            // direction.
            BlockPos at = player.blockPosition().relative(player.getDirection(), 2);
            host.run("/coworld debug lucky legendary_chest");
            var chest = (net.minecraft.world.level.block.entity.ChestBlockEntity) level().getBlockEntity(at);
            int coins = 0;
            // Coins are summed over every slot, since they may be split across several stacks.
            for (int i = 0; i < chest.getContainerSize(); i++) {
                if (chest.getItem(i).is(CoWorldContent.ECU_COIN.get())) coins += chest.getItem(i).getCount();
            }
            assertTrue(coins >= 200, "200 to 399 coins, got " + coins);
        } finally {
            host.quit();
        }
    }
}
