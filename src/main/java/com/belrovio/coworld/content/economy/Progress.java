/*
 * Builds the progression screen for one player and sends it to that player's client as one network
 * payload. open reads the quest, skill and achievement feature gates, fills a list for each
 * enabled feature from Quests, Skills and Achievements, and adds the coin balance. register binds
 * three command names to open, so all of them behave the same.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.net.ProgressPayload;
import com.belrovio.coworld.util.Chat;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Opens the shared progression GUI from {@code /quests}, {@code /skills}, or {@code /progress}. */
public final class Progress {

    private Progress() {}

    /** Gathers the player's quests, skills, achievements, and balance into one screen payload. */
    public static void open(ServerPlayer player) {
        boolean questsOn = Quests.enabled(player);
        boolean skillsOn = Skills.enabled(player);
        boolean achievementsOn = Achievements.enabled(player);
        // With all three features off, the player gets a chat error and no payload is sent.
        // Otherwise each disabled section is sent with a false flag and an empty list.
        if (!questsOn && !skillsOn && !achievementsOn) {
            Chat.error(player, Component.translatable("coworld.progress.none"));
            return;
        }

        List<ProgressPayload.Quest> quests = new ArrayList<>();
        if (questsOn) {
            // Quests.today draws and stores a new quest set once the in-game day has changed, so
            // opening the screen can create the day's quests. Each entry is a compound tag, hence
            // the cast.
            for (Tag element : Quests.today(player)) {
                CompoundTag quest = (CompoundTag) element;
                quests.add(new ProgressPayload.Quest(
                        Quests.describe(quest),
                        quest.getInt("Have"),
                        quest.getInt("Need"),
                        quest.getInt("Coins"),
                        quest.getBoolean("Done")));
            }
        }

        List<ProgressPayload.Skill> skills = new ArrayList<>();
        if (skillsOn) {
            for (Skills.Skill skill : Skills.Skill.values()) {
                int xp = Skills.xp(player, skill);
                // Level and in-bracket progress both come from cumulative XP. For example, 100 XP
                // gives level 2 (40 spent on level 0, 60 on level 1), with 0 progress toward the
                // 80 needed next.
                int level = Skills.levelFor(xp);
                skills.add(new ProgressPayload.Skill(skill.key(), level, Skills.progress(xp), Skills.toNext(level)));
            }
        }

        List<ProgressPayload.Achievement> achievements = new ArrayList<>();
        if (achievementsOn) {
            for (Achievements.Achievement achievement : Achievements.ALL) {
                // The icon is sent as its item registry id string.
                achievements.add(new ProgressPayload.Achievement(
                        achievement.id(),
                        BuiltInRegistries.ITEM.getKey(achievement.icon()).toString(),
                        achievement.hard(),
                        Achievements.has(player, achievement.id())));
            }
        }

        // The value -1 marks the economy as off in this world; otherwise the real balance is sent.
        long coins = Economy.enabled(player.level()) ? Economy.balance(player) : -1L;
        PacketDistributor.sendToPlayer(player,
                new ProgressPayload(questsOn, quests, skillsOn, skills, achievementsOn, achievements, coins));
    }

    /** Registers the three command aliases that all open the same screen. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[] {"quests", "skills", "progress"}) {
            dispatcher.register(Commands.literal(name)
                    .executes(ctx -> {
                        // A non-player source such as the console fails here with a command error
                        // and opens nothing.
                        open(ctx.getSource().getPlayerOrException());
                        return 1;
                    }));
        }
    }
}
