/*
 * Runs economy, bounties, trade, leaderboards, progress, shared experience and loot refills
 * through Host. inAlpha creates the flat world alpha with the named parameters on, puts Alex in it
 * at 0 -60 0, runs the test body and always quits the host. Further players enter through join,
 * which also switches the acting player, so the lines after a join run as that player until an
 * "as" line switches back. Assertions read the chat, balance and screen text that Host prints, or
 * inspect the server world through CoWorldManager. One test starts a second JVM, so that only what
 * the first run saved on disk remains.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import standin.Host;

/** Economy, bounties, trade, leaderboards, progress and world perks, run from the start. */
class EconomyTest {

    /** Starts a host with world alpha (flat) and the given parameters on, Alex in it. */
    private static void inAlpha(Path dir, String params, Consumer<Host> body) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha flat");
            // Parameters are separated by spaces, and '=' becomes the value separator:
            // "loot_refill=1" runs "/coworld param alpha on loot_refill 1".
            for (String p : params.split(" ")) host.run("/coworld param alpha on " + p.replace('=', ' '));
            host.run("/coworld join alpha");
            host.run("goto 0 -60 0");
            body.accept(host);
        } finally {
            host.quit();
        }
    }

    /**
     * Leaves the new player as the acting one, joined to alpha and standing on the same spot as
     * Alex.
     */
    private static void join(Host host, String name) {
        host.run("as " + name);
        host.run("/coworld join alpha");
        host.run("goto 0 -60 0");
    }

    private static ServerLevel alpha() {
        // Looks the level up on every call, so it reflects whichever server the current host runs.
        return CoWorldManager.overworldOf("alpha");
    }

    private static void hitUntilDead(Host host, String target) {
        // Stops at the first output containing "failed", or after 40 attacks; running out of
        // attacks does not fail the test itself, only the assertions that follow.
        for (int i = 0; i < 40 && !host.run("attack " + target).contains("failed"); i++) {
            // each hit deals the player's attack damage
        }
    }

    @Test
    void balancePayWithdrawAndDepositAreSyncedToTheClient(@TempDir Path dir) {
        inAlpha(dir, "currency", host -> {
            assertTrue(host.run("/balance").contains("Balance: 0 ECU"));
            // The balance trace runs as follows: it starts at 0, rises to 100, drops to 90 after
            // withdrawing 10 as a coin, and drops to 60 after paying 30.
            assertTrue(host.run("/eco give Alex 100").contains("Alex: 100 ECU"));
            assertTrue(host.run("/withdraw 10").contains("Withdrew 10 ECU"));
            assertTrue(host.run("/money").contains("Balance: 90 ECU"));
            join(host, "Bob");
            host.run("as Alex");
            String paid = host.run("/pay Bob 30");
            // What Bob receives shows up in Alex's output, prefixed with (Bob).
            assertTrue(paid.contains("Paid 30 ECU to Bob") && paid.contains("(Bob) [chat] ✦ CoWorld » Received 30 ECU from Alex"));
            host.run("hold 0");
            // Slot 0 holds the coin withdrawn above; using it deposits 10, so the balance becomes
            // 70.
            assertTrue(host.run("useitem").contains("Deposited 10 ECU"), "the coin item deposits on use");
            assertTrue(host.run("hud").contains("[text] 70 "), "the balance is synced to the client");
        });
    }

    @Test
    void hostileKillsAndNaturalOresPayCoinsButPlacedOresDoNot(@TempDir Path dir) {
        inAlpha(dir, "currency", host -> {
            host.run("spawn zombie 1 -60 0");
            hitUntilDead(host, "zombie");
            assertFalse(host.run("/balance").contains("Balance: 0 ECU"), "a zombie kill pays");
            // The next assertion expects exactly 0, so the balance ends at 0 after this large
            // negative grant.
            host.run("/eco give Alex -1000");
            host.run("give iron_pickaxe");
            host.run("place 2 -60 0 diamond_ore");
            host.run("break 2 -60 0");
            assertTrue(host.run("/balance").contains("Balance: 0 ECU"), "a placed ore pays nothing");
            // Setting the block straight on the server level, with flag 3 to update neighbours and
            // clients, makes the ore a natural one that no player placed.
            alpha().setBlock(new BlockPos(2, -60, 0), Blocks.DIAMOND_ORE.defaultBlockState(), 3);
            host.run("break 2 -60 0");
            assertTrue(host.run("/balance").contains("Balance: 15 ECU"), "a natural diamond ore pays 15");
        });
    }

    @Test
    void aPlacedOreStillPaysNothingAfterARestart(@TempDir Path dir) throws Exception {
        inAlpha(dir, "currency", host -> {
            host.run("give iron_pickaxe");
            host.run("place 2 -60 0 diamond_ore");
        });
        // A new JVM, as a real restart: nothing the first start kept in memory is left.
        Process again = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Host", "--dir", dir.toString())
                .redirectErrorStream(true).start();
        try (var in = again.getOutputStream()) {
            // Closing stdin after "quit" lets the process finish, so readAllBytes returns once it
            // exits.
            in.write("tick 5\nbreak 2 -60 0\n/balance\nquit\n".getBytes());
        }
        // The placed ore must still pay nothing, so its placed mark has to come back from disk.
        assertTrue(new String(again.getInputStream().readAllBytes()).contains("Balance: 0 ECU"));
    }

    @Test
    void aBountyIsPlacedListedAndPaidToTheKiller(@TempDir Path dir) {
        inAlpha(dir, "currency bounties", host -> {
            host.run("/eco give Alex 100");
            join(host, "Bob");
            join(host, "Carol");
            host.run("as Alex");
            assertTrue(host.run("/bounty").contains("no bounties"));
            assertTrue(host.run("/bounty Bob 50").contains("Alex placed a bounty of 50 ECU on Bob (total 50 ECU)"));
            assertTrue(host.run("/bounty").contains("☠ Bob  50 ECU"), "the target by name, with no stats yet");
            host.run("as Carol");
            hitUntilDead(host, "Bob");
            // Carol starts at 0, so the full pot of 50 goes to her for the kill.
            assertTrue(host.run("/balance").contains("Balance: 50 ECU"), "the pot goes to the killer");
            assertTrue(host.run("/bounty").contains("no bounties"));
        });
    }

    @Test
    void theSpawnMerchantShopAndThePlayerMarketTrade(@TempDir Path dir) {
        inAlpha(dir, "currency spawn_shop player_market", host -> {
            host.run("/eco give Alex 100");
            // The test waits 120 ticks before looking for the spawn merchant.
            host.run("tick 120");
            assertTrue(alpha().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class,
                    new net.minecraft.world.phys.AABB(alpha().getSharedSpawnPos()).inflate(16)).size() == 1,
                    "the spawn merchant appears");
            BlockPos spawn = alpha().getSharedSpawnPos();
            host.run("goto " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ());
            assertTrue(host.run("/shop").contains("TradeScreen"));
            host.run("click Shop");
            host.run("click Buy 12");
            // The balance trace continues: 100 - 12 = 88.
            assertTrue(host.run("/balance").contains("Balance: 88 ECU"), "16 oak logs bought for 12");
            host.run("give cobblestone 64");
            host.run("/shop");
            host.run("click Shop");
            host.run("click Sell 4");
            // Then 88 + 4 = 92.
            assertTrue(host.run("/balance").contains("Balance: 92 ECU"), "64 cobblestone sold for 4");

            join(host, "Bob");
            host.run("give diamond 3");
            assertTrue(host.run("/market sell 30").contains("Bob put 3 ×"));
            host.run("give emerald 2");
            host.run("/market sell 20");
            host.run("as Alex");
            host.run("/market");
            host.run("click Market");
            // Clicks the listing priced 30, which is Bob's diamonds.
            String bought = host.run("click 30");
            // Matching "iamond" accepts either capitalisation of the item name.
            assertTrue(bought.contains("(Bob) [chat] ✦ CoWorld » Your ") && bought.contains("iamond was bought by Alex for 30 ECU"),
                    "the seller is told which item sold: " + bought);
            // Alex goes from 92 to 92 - 30 = 62, and Bob goes from 0 to 30.
            assertTrue(host.run("/balance").contains("Balance: 62 ECU"));
            host.run("as Bob");
            assertTrue(host.run("/balance").contains("Balance: 30 ECU"));
            host.run("/market");
            // Withdraw takes Bob's remaining emerald listing off the market.
            assertTrue(host.run("click Withdraw").contains("merald taken off the market"));
        });
    }

    @Test
    void topListsTheLeadersAndBoardsStandAtSpawn(@TempDir Path dir) {
        inAlpha(dir, "currency leaderboards", host -> {
            host.run("/eco give Alex 100");
            String top = host.run("/top");
            // Only Alex has coins, and nobody has killed yet, so the killers board is empty.
            assertTrue(top.contains("Richest\n① Alex  100") && top.contains("Top Killers\nNobody yet"), top);
            host.run("tick 400");
            // After 400 ticks there must be four text displays within 12 blocks of spawn.
            assertEquals(4, alpha().getEntitiesOfClass(net.minecraft.world.entity.Display.TextDisplay.class,
                    new net.minecraft.world.phys.AABB(alpha().getSharedSpawnPos()).inflate(12)).size());
            host.run("/coworld param alpha off leaderboards");
            // Once the parameter is off, another 400 ticks must remove every board.
            host.run("tick 400");
            assertTrue(alpha().getEntitiesOfClass(net.minecraft.world.entity.Display.TextDisplay.class,
                    new net.minecraft.world.phys.AABB(alpha().getSharedSpawnPos()).inflate(12)).isEmpty());
            assertTrue(host.run("/top").contains("Leaderboards is not active"));
        });
    }

    @Test
    void theProgressScreenShowsQuestsSkillsAndAchievements(@TempDir Path dir) {
        inAlpha(dir, "currency daily_quests skills custom_advancements", host -> {
            assertTrue(host.run("/quests").contains("ProgressScreen"));
            assertTrue(host.run("screen").contains("Catch 8 fish"));
            host.run("/skills");
            host.run("click Skills");
            assertTrue(host.run("screen").contains("Woodcutting"));
            host.run("esc");
            String leveled = "";
            for (int i = 0; i < 4; i++) leveled += host.run("fish");
            // Four catches that reach the 40 XP of level 1 mean 10 XP per catch.
            assertTrue(leveled.contains("[title] Level up!"), "40 fishing XP reach level 1: " + leveled);
            host.run("spawn zombie 1 -60 0");
            String kill = "";
            // Attacks 12 times without stopping at "failed", so the kill output is gathered
            // wherever it falls.
            for (int i = 0; i < 12; i++) kill += host.run("attack zombie");
            assertTrue(kill.contains("[toast]") && kill.contains("First Blood"), "an achievement unlocks with a toast");
            assertTrue(host.run("/progress").contains("ProgressScreen"));
        });
    }

    /** Each player draws their own quests for day 0; the names below drew one of each kind. */
    @Test
    void dailyQuestsAdvanceFromEachSourceAndPay(@TempDir Path dir) {
        inAlpha(dir, "currency daily_quests", host -> {
            String out = "";
            for (int i = 0; i < 14; i++) out = host.run("craft bread");
            // Only the last craft's output is kept, so the quest must complete on the 14th bread.
            assertTrue(out.contains("Quest complete!"), "Alex: craft 14 bread");
            // The completed quest pays 21 ECU to a balance that was 0.
            assertTrue(host.run("/balance").contains("Balance: 21 ECU"), "the quest pays its coins");
            join(host, "Dave");
            host.run("fish");
            host.run("fish");
            assertTrue(host.run("fish").contains("Quest complete!"), "Dave: catch 3 fish, with skills off");
            join(host, "Ned");
            host.run("give raw_iron 13");
            assertTrue(host.run("smelt raw_iron 13").contains("Quest complete!"), "Ned: smelt 13 iron");
            join(host, "Kim");
            host.run("spawn pig 1 -60 0");
            host.run("spawn pig 2 -60 0");
            for (int i = 0; i < 3; i++) host.run("breed pig");
            assertTrue(host.run("breed pig").contains("Quest complete!"), "Kim: breed 4 animals");
            join(host, "Jay");
            host.run("place 3 -60 3 diamond_ore");
            host.run("break 3 -60 3");
            host.run("place 3 -60 3 diamond_ore");
            // Placed ore counts toward the mining quest, though the currency test shows that
            // placed ore pays no coins.
            assertTrue(host.run("break 3 -60 3").contains("Quest complete!"), "Jay: mine 2 diamond ore");
            join(host, "Wes");
            for (int i = 0; i < 3; i++) {
                host.run("spawn creeper 1 -60 0");
                out = "";
                for (int hit = 0; hit < 12; hit++) out += host.run("attack creeper");
            }
            // out is reset for each creeper, so the completion must show during the third kill.
            assertTrue(out.contains("Quest complete!"), "Wes: kill 3 creepers");
        });
    }

    @Test
    void harvestedRipeCropsAdvanceTheHarvestQuest(@TempDir Path dir) {
        inAlpha(dir, "currency daily_quests fast_crops=500 fast_time=10", host -> {
            join(host, "Sun"); // Sun drew "harvest 17 crops" for day 0
            for (int x = 0; x < 17; x++) {
                // Each wheat stands on farmland at -61, one block below it.
                host.run("place " + x + " -61 3 farmland");
                host.run("place " + x + " -60 3 wheat");
            }
            String out = host.run("break 0 -60 3");
            // Breaking the wheat just after planting it yields an unripe crop, so the balance
            // stays 0.
            assertTrue(host.run("/balance").contains("Balance: 0 ECU"), "an unripe crop counts nothing: " + out);
            host.run("place 0 -60 3 wheat");
            // Runs at most 20 rounds of 1000 ticks, stopping once all 17 crops are at full age.
            for (int i = 0; i < 20 && !ripe(17); i++) host.run("tick 1000"); // random ticks, sped up by the two parameters
            for (int x = 0; x < 17; x++) out = host.run("break " + x + " -60 3");
            assertTrue(out.contains("Quest complete!"), out);
            // 17 ripe crops complete the quest, which pays 17 ECU.
            assertTrue(host.run("/balance").contains("Balance: 17 ECU"));
        });
    }

    /**
     * Checks x from 0 to crops - 1 at y -60, z 3; each position must hold a crop, since any other
     * block makes the cast throw.
     */
    private static boolean ripe(int crops) {
        for (int x = 0; x < crops; x++) {
            var crop = alpha().getBlockState(new BlockPos(x, -60, 3));
            if (!((net.minecraft.world.level.block.CropBlock) crop.getBlock()).isMaxAge(crop)) return false;
        }
        return true;
    }

    @Test
    void sharedXpSplitsAPickedUpOrbAmongThePlayers(@TempDir Path dir) {
        inAlpha(dir, "shared_xp", host -> {
            join(host, "Bob");
            host.run("spawn zombie 1 -60 0");
            hitUntilDead(host, "zombie");
            // One tick lets Alex pick up the dropped orb.
            host.run("tick");
            var players = CoWorldManager.server().getPlayerList();
            int alex = players.getPlayerByName("Alex").totalExperience;
            // Both players must end with the same total, and it must be above zero.
            assertTrue(alex > 0 && alex == players.getPlayerByName("Bob").totalExperience, "Alex's pickup is shared with Bob");
            // The box around the kill spot must hold no orb.
            assertTrue(alpha().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                    new net.minecraft.world.phys.AABB(0, -70, 0, 2, -50, 2).inflate(4)).isEmpty(), "the orb is gone");
        });
    }

    @Test
    void theBetterTraderSellsMore(@TempDir Path dir) {
        inAlpha(dir, "better_trader", host -> {
            host.run("spawn wandering_trader 1 -60 0");
            String offers = host.run("interact wandering_trader");
            assertTrue(offers.contains("[trade] Wandering Trader: 0 24 minecraft:emerald → 1 minecraft:enchanted_book")
                    && offers.contains("4 12 minecraft:emerald → 4 minecraft:ender_pearl"), offers);
        });
    }

    @Test
    void lootRefillRefillsAnOpenedLootChest(@TempDir Path dir) {
        inAlpha(dir, "loot_refill=1", host -> {
            host.run("place 1 -60 0 chest");
            ((ChestBlockEntity) alpha().getBlockEntity(new BlockPos(1, -60, 0))).setLootTable(
                    ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/simple_dungeon")), 7L);
            assertTrue(host.run("use 1 -60 0").contains("[screen] ContainerScreen: Chest"));
            assertTrue(host.run("screen").contains("[item]"), "filled from its loot table on opening");
            host.run("esc");
            // 24000 ticks is one full day, after which the refill message must count the one
            // opened chest.
            assertTrue(host.run("tick 24000").contains("1 loot chests have been refilled!"));
        });
    }

    @Test
    void refusalsNameTheirReason(@TempDir Path dir) {
        inAlpha(dir, "currency bounties", host -> {
            assertTrue(host.run("/withdraw 5").contains("can't withdraw that much (balance 0 ECU)"));
            // Paying oneself is refused with the same "in another world" message.
            assertTrue(host.run("/pay Alex 5").contains("Alex is in another world"), "paying oneself is refused");
            host.run("as Bob");
            host.run("as Alex");
            // Switching to Bob leaves him in the hub, outside alpha.
            assertTrue(host.run("/pay Bob 5").contains("Bob is in another world"), "Bob is still in the hub");
            join(host, "Bob");
            assertTrue(host.run("/pay Alex 5").contains("Not enough coins (you have 0 ECU)"));
            assertTrue(host.run("/bounty Alex 10").contains("Not enough coins"));
            assertTrue(host.run("/bounty Bob 10").contains("Bob is in another world"), "no bounty on oneself");
            host.run("/hub");
            // The hub does not have currency on, so /balance is refused there.
            assertTrue(host.run("/balance").contains("Currency is not active in this world."));
            assertTrue(host.run("/bounty").contains("Bounties is not active in this world."));
            assertTrue(host.run("/shop").contains("no shop"), host.run("/shop"));
        });
    }

    @Test
    void aBalanceGroupsItsDigitsWithNarrowSpacesInAGermanLocale(@TempDir Path dir) {
        Locale before = Locale.getDefault();
        // Sets the default locale for the whole JVM, which is why the old one is restored in
        // finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            inAlpha(dir, "currency", host -> {
                host.run("/eco give Alex 1234567");
                // Digits are grouped by U+202F, the narrow no-break space, so 1234567 becomes 1
                // 234 567.
                assertTrue(host.run("/balance").contains("Balance: 1\u202f234\u202f567 ECU"));
            });
        } finally {
            Locale.setDefault(before);
        }
    }
}
