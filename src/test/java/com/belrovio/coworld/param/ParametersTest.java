/*
 * Sets world parameters with /coworld param and checks what the world and its players do
 * afterwards. The checks cover game rules, player effects, mob changes, drop and harvest rules,
 * deadly surroundings, chat limits and timed challenge rules. Each test passes its steps to play,
 * which starts a Host, creates the flat world alpha with seed 42, joins Alex there and quits the
 * Host even when an assertion fails. Most checks read Host output, and a few read server state
 * directly through CoWorldManager, such as block states and mob health. Positions near y −60 are
 * the surface of that flat world.
 */
package com.belrovio.coworld.param;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import standin.Host;

/** World parameters and the rules behind them, run from the host. */
class ParametersTest {

    /**
     * JUnit fills this field with a new temporary directory for each test, so each play starts
     * from an empty save.
     */
    @TempDir
    Path dir;

    /** Alex (op 4) stands in world alpha (flat, seed 42). */
    private void play(Consumer<Host> steps) {
        // The Host prints into a buffer that nothing reads, and the steps check only what run
        // returns.
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha flat 42");
            host.run("/coworld join alpha");
            steps.accept(host);
        } finally {
            host.quit();
        }
    }

    @Test
    void parametersAreToldToTheWorldAndTheirGameRuleHooksTakeEffect() {
        play(host -> {
            host.run("give diamond 2");
            // The change is announced to the world with a plus before the parameter's name and a
            // count of the changed parameters.
            String told = host.run("/coworld param alpha on keep_inventory");
            assertTrue(told.contains("World parameters changed: +Keep Inventory") && told.contains("Changed 1 parameter(s) of alpha"));
            host.run("die");
            assertTrue(host.run("me").contains("2 minecraft:diamond"), "kept through death");
            host.run("/coworld param alpha on eternal_day");
            host.run("/coworld param alpha on fixed_border 100");
            host.run("tick 10");
            // Eternal day holds the time at 6000, and the fixed border sets the border to 100.
            assertTrue(host.run("me").contains("time 6000, border 100.0"));
            host.run("/coworld param alpha on day_length 2");
            host.run("tick 10");
            // Day length 2 means a two-minute day. The usual 24000-tick day lasts 20 minutes, so
            // each tick adds 20 / 2 = 10 day ticks, and 10 ticks move 6000 to 6100.
            assertTrue(host.run("me").contains("time 6100"), "20 / 2 minutes = 10 day ticks a tick");
            host.run("/coworld param alpha off keep_inventory");
            host.run("die");
            // With keep inventory off again, the diamonds are lost on death.
            assertFalse(host.run("me").contains("diamond"));
            // With no on or off, the command lists the current parameters and their values.
            assertTrue(host.run("/coworld param alpha").contains("Fixed Border : 100 blocks"));
        });
    }

    @Test
    void conflictsRequirementsAndRefusals() {
        play(host -> {
            assertTrue(host.run("/coworld param alpha on eternal_day").contains("+Eternal Day"));
            // Day length conflicts with eternal day, so switching it on removes eternal day in the
            // same message.
            assertTrue(host.run("/coworld param alpha on day_length 20").contains("−Eternal Day, +Day Length (20 min)"));
            // Bounties need currency, so both are switched on and two changes are counted.
            assertTrue(host.run("/coworld param alpha on bounties").contains("Changed 2 parameter(s)"));
            assertTrue(host.run("/coworld param alpha").contains("Currency"), "bounties bring currency along");
            assertTrue(host.run("/coworld param alpha on nosuch").contains("Unknown parameter: nosuch"));
            // Switching off a parameter that is already off changes nothing and says so.
            assertTrue(host.run("/coworld param alpha off eternal_day").contains("Nothing changed."));
            assertTrue(host.run("/coworld param nowhere").contains("Unknown world: nowhere"));
            assertTrue(host.run("/coworld param alpha on more_ores").contains("This only affects chunks generated from now on."));
            host.run("as Bob op 3");
            // As an op-3 player Bob is refused, because creation-only parameters need op level 4.
            assertFalse(host.run("/coworld param alpha on more_ores").contains("Changed"), "creation-only needs op 4");
        });
    }

    @Test
    void paramEventsActOnPlayersAndMobs() {
        play(host -> {
            // The zombie exists before the parameter, which shows that existing hostile mobs are
            // removed.
            host.run("spawn zombie 3 -60 3");
            host.run("/coworld param alpha on no_hostile_mobs");
            assertTrue(host.run("kill zombie").contains("no zombie in this level"), "hostiles cleared");
            host.run("/coworld param alpha on permanent_speed 2");
            host.run("/coworld param alpha on jump_boost");
            host.run("tick 20");
            assertTrue(host.run("me").contains("minecraft:speed, minecraft:jump_boost"));
            host.run("/coworld param alpha on damage_multiplier 200");
            host.run("as Bob op 0");
            host.run("/coworld join alpha");
            host.run("attack Alex");
            host.run("as Alex");
            // Bob's 2 damage is doubled to 4 by the 200 percent multiplier, so Alex drops from 20
            // to 16.
            assertTrue(host.run("me").contains("health 16.0"), "Bob's 2 damage doubled");
            host.run("/coworld param alpha on no_hunger");
            host.run("tick 600");
            // After 600 ticks Alex has healed fully and still has full food.
            assertTrue(host.run("me").contains("health 20.0, food 20"), "healing costs no food");
            host.run("/coworld param alpha on no_nether");
            assertTrue(host.run("goto 0 64 0 coworld:alpha/nether").contains("This portal is closed"));
            host.run("/coworld param alpha on no_end");
            host.run("tick 80");
            assertTrue(host.run("goto 0 64 0 coworld:alpha/end").contains("This portal is closed"));
            host.run("/coworld param alpha on death_coords");
            host.run("/coworld param alpha on hardcore");
            String died = host.run("die");
            // Death coordinates report Alex's position, 8 -60 8 in the overworld, and hardcore
            // turns Alex into a spectator.
            assertTrue(died.contains("You died at 8 -60 8 (Overworld)") && died.contains("out of it for good"));
            assertTrue(host.run("me").contains("spectator"));
        });
    }

    @Test
    void challengeRulesRollSizesEffectsAndSwaps() {
        play(host -> {
            host.run("as Bob op 0");
            host.run("/coworld join alpha");
            host.run("as Alex");
            host.run("/coworld param alpha on random_size");
            host.run("/coworld param alpha on random_effects 1");
            // The size is rolled at once, so it shows within the first 20 ticks.
            assertTrue(host.run("tick 20").contains("Size: "), "a size is rolled at once");
            // The rules run once a second, so the minute starts up to 19 ticks after the parameter.
            // Saturation, one of the draws, is instant and leaves no effect behind, so the title is checked.
            assertTrue(host.run("tick 1220").contains("[title] Random effect!"), "a random effect after one minute");
            host.run("/coworld param alpha off random_effects");
            host.run("/coworld param alpha on position_swap 1");
            // Alex moves away from Bob at 8 -60 8, so the swap can be seen in Alex's position.
            host.run("goto 20 -60 20");
            // 1400 ticks give the one-minute swap room for the once-a-second timing.
            assertTrue(host.run("tick 1400").contains("Position swap!"));
            assertTrue(host.run("me").contains("8 -60 8"), "Alex took Bob's place");
        });
    }

    @Test
    void harvestRulesMultiplyOreDropsAndFellTrees() {
        play(host -> {
            host.run("goto 10 -60 11");
            host.run("give iron_pickaxe");
            host.run("give iron_axe");
            host.run("/coworld param alpha on drop_multiplier 3");
            host.run("place 10 -60 10 coal_ore");
            host.run("break 10 -60 10");
            host.run("tick 5");
            // One coal ore yields three coal with the drop multiplier at 3.
            assertTrue(host.run("me").contains("3 minecraft:coal,"));
            // Slot 1 holds the axe given after the pickaxe.
            host.run("hold 1");
            host.run("/coworld param alpha on timber");
            host.run("place 11 -60 12 oak_log");
            host.run("place 11 -59 12 oak_log");
            // Leaves around the top log make the two logs count as a tree for timber.
            for (String leaf : new String[] {"12 -59 12", "10 -59 12", "11 -59 13", "11 -58 12"}) {
                host.run("place " + leaf + " oak_leaves");
            }
            host.run("break 11 -60 12");
            host.run("tick 20");
            // Breaking only the bottom log brought down both logs.
            assertTrue(host.run("me").contains("2 minecraft:oak_log"), "the whole trunk came down");
        });
    }

    @Test
    void cutcleanCooksTheFoodMobsDrop() {
        play(host -> {
            host.run("/coworld param alpha on cutclean");
            host.run("goto 10 -60 11");
            host.run("spawn pig 10 -60 11");
            host.run("kill pig");
            host.run("tick 20");
            assertTrue(host.run("me").contains("minecraft:cooked_porkchop"));
        });
    }

    @Test
    void randomDropsSwapTheItemAndAutoReplantSowsTheCropAgain() {
        play(host -> {
            host.run("goto 10 -60 11");
            host.run("give iron_pickaxe");
            host.run("/coworld param alpha on random_drops");
            host.run("place 10 -60 10 coal_ore");
            host.run("break 10 -60 10");
            host.run("tick 5");
            String me = host.run("me");
            // The ore's drop has been swapped for some other item, and the ore itself does not
            // drop.
            assertTrue(me.contains("iron_pickaxe, 1 minecraft:") && !me.contains("coal_ore"), me);
            host.run("/coworld param alpha off random_drops");
            host.run("/coworld param alpha on auto_replant");
            // The farmland lets wheat stand on the block above it.
            host.run("place 10 -61 12 farmland");
            BlockPos crop = new BlockPos(10, -60, 12);
            ServerLevel level = CoWorldManager.get("alpha").orElseThrow().overworld();
            // The wheat is set at age 7, fully grown, directly on the server level.
            level.setBlockAndUpdate(crop, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
            host.run("break 10 -60 12");
            // The block is read straight after the break, and age-0 wheat back in place means it
            // was replanted.
            assertTrue(level.getBlockState(crop).is(Blocks.WHEAT) && level.getBlockState(crop).getValue(CropBlock.AGE) == 0);
        });
    }

    @Test
    void veinMinerTakesTheWholeVeinWhileSneaking() {
        play(host -> {
            host.run("goto 10 -60 11");
            host.run("give iron_pickaxe");
            host.run("/coworld param alpha on vein_miner 8");
            // The three touching ores fall within the vein limit of 8.
            for (String ore : new String[] {"10 -60 10", "11 -60 10", "10 -59 10"}) host.run("place " + ore + " coal_ore");
            // Vein miner acts only while the player sneaks, so without this only one coal would
            // drop.
            host.run("sneak");
            host.run("break 10 -60 10");
            host.run("tick 5");
            assertTrue(host.run("me").contains("3 minecraft:coal,"));
        });
    }

    @Test
    void theSunBurnsAcidRainEatsAwayAndWaterDissolves() {
        play(host -> {
            host.run("/coworld param alpha on deadly_water");
            host.run("place 8 -60 8 lava");
            host.run("tick 40");
            // Lava at Alex's feet leaves health at 20, so only water counts as deadly.
            assertTrue(host.run("me").contains("health 20.0"), "lava is not water");
            host.run("/coworld param alpha off deadly_water");
            host.run("/coworld param alpha on burning_sun");
            host.run("tick 100");
            // The flat world lies open to the sky, so the sun burns Alex within 100 ticks.
            assertFalse(host.run("me").contains("health 20.0"), "burning under the open sky");
            host.run("/coworld param alpha off burning_sun");
            host.run("/coworld param alpha on acid_rain");
            // 182000 ticks leave room for rain, which starts within 180000 ticks, plus the time it
            // takes to kill.
            assertTrue(host.run("tick 182000").contains("Alex was eaten away by acid rain"), "it rains within 180000 ticks");
            host.run("/coworld param alpha off acid_rain");
            host.run("/coworld param alpha on deadly_water");
            // The water is placed on Alex's own block.
            host.run("place 8 -60 8 water");
            assertTrue(host.run("tick 200").contains("Alex dissolved in deadly water"));
        });
    }

    @Test
    void aHeldItemIsBannedAndAChunkDecays() {
        play(host -> {
            host.run("give diamond 3");
            host.run("/coworld param alpha on random_banned_items 1");
            host.run("/coworld param alpha on chunk_decay 1");
            String minute = host.run("tick 1300");
            // The ban picks Diamond, the only item Alex holds, and takes it out of the inventory.
            assertTrue(minute.contains("This item is now banned: Diamond") && !host.run("me").contains("diamond"));
            // The regex takes the chunk's x and z, negatives allowed, from the decay message, as
            // groups 1 and 2.
            Matcher chunk = Pattern.compile("The chunk at (-?\\d+) / (-?\\d+) decays").matcher(minute);
            assertTrue(chunk.find());
            host.run("tick 300");
            // 300 ticks later the block at y −61 there cannot be broken, because decay has removed
            // it.
            assertTrue(host.run("break " + chunk.group(1) + " -61 " + chunk.group(2)).contains("the block was not broken"), "hollowed out");
        });
    }

    @Test
    void strongerMobsSpawnWithMoreHealth() {
        play(host -> {
            host.run("/coworld param alpha on mob_health_bars");
            host.run("/coworld param alpha on stronger_mobs 150");
            host.run("spawn zombie 9 -60 9");
            host.run("attack zombie");
            // With health bars shown, a zombie's 20 health raised by 150 percent reads as out of
            // 30.
            assertTrue(host.run("world").contains("/ 30"), "20 health raised by half");
        });
    }

    @Test
    void shuffledSpawnsTurnACreatureIntoAnother() {
        play(host -> {
            host.run("/coworld param alpha on shuffled_spawns");
            host.run("spawn pig 12 -60 12");
            host.run("tick 2");
            // Two ticks after spawning, the pig has been replaced by another creature.
            assertTrue(host.run("kill pig").contains("no pig in this level"));
        });
    }

    @Test
    void privateMessagesAreRefusedWhereTheyAreOff() {
        play(host -> {
            host.run("as Bob op 0");
            host.run("/coworld join alpha");
            // Before the parameter, the whisper reaches Alex.
            assertTrue(host.run("/msg Alex hi").contains("(Alex) [chat] Bob whispers to you: hi"));
            host.run("as Alex");
            host.run("/coworld param alpha on no_private_messages");
            host.run("as Bob");
            String refused = host.run("/msg Alex hi");
            // The refusal names the parameter, and no whisper is delivered.
            assertTrue(refused.contains("Not allowed in this world (No Private Messages).") && !refused.contains("whispers"));
        });
    }

    @Test
    void theBorderStartsToGrowAndPvpOpeningIsAnnounced() {
        play(host -> {
            host.run("/coworld param alpha on growing_border 50");
            host.run("/coworld param alpha on pvp_after_days 1");
            host.run("tick 20");
            // The growing border starts at 500.
            assertTrue(host.run("me").contains("border 500.0"));
            String nextDay = host.run("tick 24000");
            // A day of 24000 ticks opens PvP and grows the border by the set 50, from 500 to 550.
            assertTrue(nextDay.contains("[title] PvP is open!") && nextDay.contains("The world border grows to 550 blocks"));
        });
    }

    @Test
    void aShuffledInMonsterIsStrongerToo() {
        play(host -> {
            host.run("/coworld param alpha on shuffled_spawns");
            host.run("/coworld param alpha on stronger_mobs 150");
            host.run("spawn spider 12 -60 12");
            host.run("tick 2");
            assertTrue(host.run("kill spider").contains("no spider in this level"), "the spider was replaced");
            int monsters = 0;
            // Every hostile mob in alpha's overworld must have a maximum health of exactly 1.5
            // times its base value.
            for (var e : CoWorldManager.get("alpha").orElseThrow().overworld().getAllEntities()) {
                if (e instanceof net.minecraft.world.entity.Mob mob && e instanceof net.minecraft.world.entity.monster.Enemy) {
                    var health = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
                    assertTrue(mob.getMaxHealth() == health.getBaseValue() * 1.5, mob + " has " + mob.getMaxHealth());
                    monsters++;
                }
            }
            // Exactly one monster is expected, the creature that came in the spider's place.
            assertTrue(monsters == 1, "one monster came in its place");
        });
    }
}
