/*
 * Defines eight team colours as constants, each bundling a name, a chat formatting, a dye, an RGB
 * value and four coloured blocks, with accessors and a lookup by ordinal.
 */
package com.belrovio.coworld.game;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The eight team colours, as a type. Each carries its name, chat colour, dye, RGB value and
 * blocks (wool, concrete, glass, bed).
 */
public enum TeamColor {
  /**
   * Chat formatting, dye and blocks are chosen per constant and need not share the constant's
   * name: GREEN uses lime items, AQUA uses cyan, and PINK chats in LIGHT_PURPLE.
   */
  RED("red", ChatFormatting.RED, DyeColor.RED, 0xFF5555,
      Blocks.RED_WOOL, Blocks.RED_CONCRETE, Blocks.RED_STAINED_GLASS, Blocks.RED_BED),
  BLUE("blue", ChatFormatting.BLUE, DyeColor.BLUE, 0x5577FF,
      Blocks.BLUE_WOOL, Blocks.BLUE_CONCRETE, Blocks.BLUE_STAINED_GLASS, Blocks.BLUE_BED),
  GREEN("green", ChatFormatting.GREEN, DyeColor.LIME, 0x55FF55,
      Blocks.LIME_WOOL, Blocks.LIME_CONCRETE, Blocks.LIME_STAINED_GLASS, Blocks.LIME_BED),
  YELLOW("yellow", ChatFormatting.YELLOW, DyeColor.YELLOW, 0xFFFF55,
      Blocks.YELLOW_WOOL, Blocks.YELLOW_CONCRETE, Blocks.YELLOW_STAINED_GLASS, Blocks.YELLOW_BED),
  AQUA("aqua", ChatFormatting.AQUA, DyeColor.CYAN, 0x55FFFF,
      Blocks.CYAN_WOOL, Blocks.CYAN_CONCRETE, Blocks.CYAN_STAINED_GLASS, Blocks.CYAN_BED),
  WHITE("white", ChatFormatting.WHITE, DyeColor.WHITE, 0xFFFFFF,
      Blocks.WHITE_WOOL, Blocks.WHITE_CONCRETE, Blocks.WHITE_STAINED_GLASS, Blocks.WHITE_BED),
  PINK("pink", ChatFormatting.LIGHT_PURPLE, DyeColor.PINK, 0xFF77DD,
      Blocks.PINK_WOOL, Blocks.PINK_CONCRETE, Blocks.PINK_STAINED_GLASS, Blocks.PINK_BED),
  GRAY("gray", ChatFormatting.GRAY, DyeColor.GRAY, 0xAAAAAA,
      Blocks.GRAY_WOOL, Blocks.GRAY_CONCRETE, Blocks.GRAY_STAINED_GLASS, Blocks.GRAY_BED);

  /**
   * Lower-case key used in the coworld.team. translation key built by displayName().
   */
  private final String name;
  private final ChatFormatting chat;
  private final DyeColor dye;
  /**
   * Packed 0xRRGGBB integer with no alpha byte.
   */
  private final int rgb;
  private final Block wool, concrete, glass, bed;

  TeamColor(String name, ChatFormatting chat, DyeColor dye, int rgb,
      Block wool, Block concrete, Block glass, Block bed) {
    this.name = name;
    this.chat = chat;
    this.dye = dye;
    this.rgb = rgb;
    this.wool = wool;
    this.concrete = concrete;
    this.glass = glass;
    this.bed = bed;
  }

  public String getName() {
    return name;
  }

  public ChatFormatting chat() {
    return chat;
  }

  public DyeColor dye() {
    return dye;
  }

  public int rgb() {
    return rgb;
  }

  public Block wool() {
    return wool;
  }

  public Block concrete() {
    return concrete;
  }

  public Block glass() {
    return glass;
  }

  public Block bed() {
    return bed;
  }

  /** The colour's own name, as a lang-keyed component in its colour. */
  public Component displayName() {
    // For example, BLUE builds the key coworld.team.blue and styles it with ChatFormatting.BLUE.
    return Component.translatable("coworld.team." + name).withStyle(chat);
  }

  /** The colour with the given ordinal, or null if it is out of range. */
  @Nullable
  public static TeamColor byOrdinal(int ordinal) {
    // Declaration order sets ordinals, so RED is 0 and GRAY is 7. Reordering the constants changes
    // what every stored ordinal maps to.
    TeamColor[] all = values();
    // Negative or too-large ordinals give null instead of throwing.
    return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
  }
}
