/*
 * Rolls random stat multipliers, a rarity tier and an optional ability for weapons, tools, armor
 * and bows, then writes them onto an item stack. roll picks the stat list from the item's category
 * and draws one log-normal multiplier per stat, shifted by a skill value from 0 to 1. It averages
 * the logs of those multipliers into a score, maps the score to a Tier, and may draw an Ability
 * from a pool filtered by category and armor piece. apply then scales the stack's attribute
 * modifiers and max damage, stores the result under the TAG key of custom data, and replaces the
 * name, glint and lore. data, isForged, abilityOf and power read that stored compound back.
 */
package com.belrovio.coworld.content.forge;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;

/**
 * Dövme sistemi.
 *
 * <h2>Olasılık modeli — log-normal skor</h2>
 * Her stat için bir çarpan çekilir:
 *
 * <pre>
 *   g_i = mu + sigma_i * X_i      , X_i ~ N(0,1)  (i. stat için)
 *   mu  = ln(0.85 + 0.55 * uzmanlik)        // uzmanlık kaliteyi kaydırır
 *   sigma_i = SIGMA * volatilite_i           // stat'a özel oynaklık
 *
 *   çarpan:  m_i = clamp( e^(g_i), 0.50, 3.00 )
 * </pre>
 *
 * <h2>Takas</h2>
 * Kılıç, balta ve aletlerde ikinci stat, birincisiyle negatif korelasyonlu
 * çekilir (AR(1), katsayı {@link #TRADE_OFF}).
 *
 * <h2>Nadirlik ve yetenek</h2>
 * Skor, log-çarpanların ağırlıklı ortalamasıdır ve sınıfı verir; yetenek ayrı bir
 * olasılık çekilişidir. Yetenek yalnızca kategorisiyle uyumlu havuzdan seçilir.
 */
public final class Forging {

   /**
    * Key of the compound that apply writes into the stack's custom data and that data, isForged,
    * abilityOf and power look up.
    */
   public static final String TAG = "coworld_forge";

   private Forging() {
   }

   /** ── Dövülebilir kategoriler ─────────────────────────────────────────── */
   public
   enum Category {
      MELEE, AXE, TOOL, ARMOR, BOW
   }

   /** ── Damgalanacak statlar ─────────────────────────────────────────────── */
   public
   enum Stat {
      /**
       * Arguments are volatility then weight; for example SPEED draws with sigma 0.6 × 0.32 =
       * 0.192 and counts 0.8 in the score average, while DURABILITY counts only 0.5.
       */
      DAMAGE(1.0, 1.0),
      SPEED(0.6, 0.8),
      MINING(1.0, 0.9),
      DURABILITY(0.8, 0.5),
      ARMOR(0.8, 1.0),
      TOUGHNESS(1.0, 0.6),
      POWER(1.0, 1.0);

      /** Stat'a özel oynaklık; SIGMA ile çarpılır. */
      final double volatility;

      /** Skor ortalamasındaki ağırlık. */
      final double weight;

      Stat(double volatility, double weight) {
         this.volatility = volatility;
         this.weight = weight;
      }

      /**
       * Lower-case enum name, used as the key inside the stored Stats compound and in the stat
       * translation key, so renaming a constant changes saved data.
       */
      public String key() {
         return this.name().toLowerCase(Locale.ROOT);
      }
   }

   /**
    * AxeItem is tested before DiggerItem because axes are digger items in Minecraft; if the checks
    * were swapped, every axe would become TOOL and lose its damage and speed stats. Anything else
    * gives null, which isForgeable turns into false.
    */
   public static
   @Nullable Category categoryOf(Item item) {
      if (item instanceof AxeItem) return Category.AXE;
      if (item instanceof SwordItem) return Category.MELEE;
      if (item instanceof DiggerItem) return Category.TOOL;
      if (item instanceof ArmorItem) return Category.ARMOR;
      if (item instanceof BowItem || item instanceof CrossbowItem) return Category.BOW;
      return null;
   }

   public static boolean isForgeable(ItemStack stack) {
      return categoryOf(stack.getItem()) != null;
   }

   /**
    * copyTag returns a copy, so this only reads; an item counts as forged whenever the TAG key is
    * present, whatever its contents.
    */
   public static boolean isForged(ItemStack stack) {
      var custom = stack.get(DataComponents.CUSTOM_DATA);
      return custom != null && custom.copyTag().contains(TAG);
   }

   /**
    * Returns the forge compound, or null when the stack has no custom data or no TAG entry;
    * because it comes from a copied tag, edits to it do not reach the stack.
    */
   public static
   @Nullable CompoundTag data(ItemStack stack) {
      var custom = stack.get(DataComponents.CUSTOM_DATA);
      if (custom == null) return null;
      CompoundTag tag = custom.copyTag();
      return tag.contains(TAG) ? tag.getCompound(TAG) : null;
   }

   /**
    * List order matters: roll correlates the stat at index 1 with the one at index 0, so DAMAGE
    * trades against SPEED for swords and axes, and MINING against DURABILITY for tools. Only the
    * listed stats get multipliers, and apply uses map membership to decide what to scale.
    */
   private static List<Stat> statsOf(Category category) {
      return switch (category) {
         case MELEE -> List.of(Stat.DAMAGE, Stat.SPEED, Stat.DURABILITY);
         case AXE -> List.of(Stat.DAMAGE, Stat.SPEED, Stat.MINING, Stat.DURABILITY);
         case TOOL -> List.of(Stat.MINING, Stat.DURABILITY);
         case ARMOR -> List.of(Stat.ARMOR, Stat.TOUGHNESS, Stat.DURABILITY);
         case BOW -> List.of(Stat.POWER, Stat.DURABILITY);
      };
   }

   /** Dağılımdaki temel sigma; stat oynaklığıyla çarpılır. */
   private static final double SIGMA = 0.32;

   /** Ardışık iki stat arasındaki korelasyon katsayısı. */
   private static final double TRADE_OFF = -0.35;

   /** ── Nadirlik sınıfı ───────────────────────────────────────────────────── */
   public
   enum Tier {
      /**
       * Thresholds must stay ascending for of to work; DEFECTIVE's -99 lies below any reachable
       * score, since every log-multiplier is at least ln 0.5 ≈ -0.69, so it always matches.
       */
      DEFECTIVE(ChatFormatting.DARK_GRAY, -99),
      COMMON(ChatFormatting.WHITE, -0.12),
      UNCOMMON(ChatFormatting.GREEN, 0.08),
      RARE(ChatFormatting.AQUA, 0.22),
      EPIC(ChatFormatting.LIGHT_PURPLE, 0.38),
      LEGENDARY(ChatFormatting.GOLD, 0.58),
      MYTHIC(ChatFormatting.RED, 0.80);

      public final ChatFormatting color;
      /** Ortalama log-çarpanın bu sınıfa girmesi için alt sınır. */
      final double from;

      Tier(ChatFormatting color, double from) {
         this.color = color;
         this.from = from;
      }

      public Component displayName() {
         return Component.translatable("coworld.forge.tier." + name().toLowerCase(Locale.ROOT)).withStyle(this.color);
      }

      /**
       * Walks the tiers in declaration order and keeps the last one whose bound the score reaches;
       * for example 0.176 passes COMMON and UNCOMMON but not RARE (0.22), giving UNCOMMON.
       */
      static Tier of(double score) {
         Tier result = DEFECTIVE;
         for (Tier t : values()) if (score >= t.from) result = t;
         return result;
      }

      /** Bu sınıfta yetenek çekme olasılığı. */
      double abilityChance() {
         // The chance is compared against nextDouble, which is always below 1, so MYTHIC always
         // gets an ability and tiers below RARE never do.
         return switch (this) {
            case RARE -> 0.15;
            case EPIC -> 0.40;
            case LEGENDARY -> 0.75;
            case MYTHIC -> 1.0;
            default -> 0.0;
         };
      }
   }

   /** ── Yetenekler ──────────────────────────────────────────────────────── */
   public
   enum Ability {
      // ── Savaş (kılıç/balta) ──
      EXECUTION(Category.MELEE, Category.AXE),
      AMBUSH(Category.MELEE, Category.AXE),
      VAMPIRISM(Category.MELEE, Category.AXE),
      THUNDER(Category.MELEE, Category.AXE),
      FURY(Category.MELEE, Category.AXE),
      // ── Alet/balta ──
      SMELTING(Category.TOOL, Category.AXE),
      /**
       * Only TOOL is listed, so axes can never roll VEIN, unlike SMELTING and MAGNET.
       */
      VEIN(Category.TOOL),
      MAGNET(Category.TOOL, Category.AXE),
      // ── Zırh ──
      DOUBLE_JUMP(Category.ARMOR),               // Botlar
      AGILITY(Category.ARMOR),                   // Pantolon
      BASTION(Category.ARMOR),                   // Göğüslük
      LYNX(Category.ARMOR),                      // Başlık
      // ── Yay ──
      PIERCING(Category.BOW),
      FIRE_ARROWS(Category.BOW),
      VOLLEY(Category.BOW);

      /**
       * Categories whose items may roll this ability; roll requires the item's category to be in
       * this list before fits is checked.
       */
      final List<Category> categories;

      Ability(Category... categories) {
         this.categories = List.of(categories);
      }

      public String key() {
         return name().toLowerCase(Locale.ROOT);
      }

      /**
       * For armor, only the one ability tied to that piece's type passes, so each armor piece has
       * at most one candidate; non-armor stacks always pass and rely on the category check alone.
       */
      boolean fits(ItemStack stack) {
         // Zırh yetenekleri zırh parçasının türüne bağlıdır.
         if (stack.getItem() instanceof ArmorItem armor) {
            return switch (this) {
               case DOUBLE_JUMP -> armor.getType() == ArmorItem.Type.BOOTS;
               case AGILITY -> armor.getType() == ArmorItem.Type.LEGGINGS;
               case BASTION -> armor.getType() == ArmorItem.Type.CHESTPLATE;
               case LYNX -> armor.getType() == ArmorItem.Type.HELMET;
               default -> false;
            };
         }
         return true;
      }

      public static
      @Nullable Ability byKey(String key) {
         // Linear scan over key(); a key that matches no constant yields null.
         for (Ability a : values()) if (a.key().equals(key)) return a;
         return null;
      }
   }

   /**
    * Combines data and byKey; null when the stack is unforged or its stored ability key is missing
    * or unknown.
    */
   public static
   @Nullable Ability abilityOf(ItemStack stack) {
      CompoundTag tag = data(stack);
      return tag == null ? null : Ability.byKey(tag.getString("Ability"));
   }

   /** ── Çekiliş ve uygulama ─────────────────────────────────────────────── */
   public record Roll(Map<Stat, Double> multipliers, Tier tier, @Nullable Ability ability, double score) {
   }

   /**
    * The stack must be forgeable, because a null category makes the switch in statsOf throw. skill
    * is clamped to 0..1, so mu runs from ln 0.85 ≈ -0.163 at skill 0 to ln 1.40 ≈ 0.336 at skill
    * 1; at 0.5 it is ln 1.125 ≈ 0.118. Nothing on the stack is changed here.
    */
   public static Roll roll(ItemStack stack, double skill, RandomSource random) {
      Category category = categoryOf(stack.getItem());
      List<Stat> stats = statsOf(category);
      double mu = Math.log(0.85 + 0.55 * Mth.clamp(skill, 0, 1));

      var multipliers = new EnumMap<Stat, Double>(Stat.class);
      double g, z, prevZ = 0;
      double score = 0, weights = 0;

      for (int i = 0; i < stats.size(); i++) {
         Stat stat = stats.get(i);
         z = random.nextGaussian();

         // Kılıç, balta ve aletlerde ikinci stat birincisiyle ters yönde ilişkilendirilir.
         if (i == 1 && (category == Category.MELEE || category == Category.AXE || category == Category.TOOL)) {
            // Mixing with the previous normal keeps unit variance while giving a correlation of
            // -0.35: sqrt(1 - 0.1225) ≈ 0.937, so a first draw of +2 shifts the second draw's mean
            // by -0.7.
            z = TRADE_OFF * prevZ + Math.sqrt(1 - TRADE_OFF * TRADE_OFF) * z;
         }
         // prevZ is read only at index 1, so for AXE the third and fourth stats are independent
         // draws.
         prevZ = z;

         g = mu + SIGMA * stat.volatility * z;
         // The clamp means each stat is at worst halved and at best tripled whatever z is; with mu
         // ≈ 0.118, DAMAGE sigma 0.32 and z = 2, g = 0.758 and e^0.758 ≈ 2.13.
         double m = Mth.clamp(Math.exp(g), 0.50, 3.00);
         multipliers.put(stat, m);

         // Skor: log-çarpanların ağırlıklı ortalaması — sınıfı belirleyen budur.
         score += Math.log(m) * stat.weight;
         weights += stat.weight;
      }
      // Worked example: a sword with DAMAGE 1.5, SPEED 1.0 and DURABILITY 1.0 scores ln 1.5 × 1.0
      // / (1.0 + 0.8 + 0.5) ≈ 0.405 / 2.3 ≈ 0.176. weights is never zero, since every category
      // lists at least two stats.
      score /= weights;

      Tier tier = Tier.of(score);

      Ability ability = null;
      // The tier's chance gates the draw; if the filtered pool is empty, the item gets no ability
      // even though the chance passed.
      if (random.nextDouble() < tier.abilityChance()) {
         List<Ability> pool = new ArrayList<>();
         for (Ability a : Ability.values()) if (a.categories.contains(category) && a.fits(stack)) pool
               .add(a);
         if (!pool.isEmpty()) ability = pool.get(random.nextInt(pool.size()));
      }

      return new Roll(multipliers, tier, ability, score);
   }

   /**
    * Fixed ids for the three modifiers that apply adds rather than rescales; rescaled modifiers
    * keep their own ids.
    */
   private static final ResourceLocation MINING_ID = ResourceLocation.fromNamespaceAndPath(
         "coworld", "forge_mining");

   private static final ResourceLocation TOUGHNESS_ID = ResourceLocation.fromNamespaceAndPath(
         "coworld", "forge_toughness");
   private static final ResourceLocation AGILITY_ID = ResourceLocation.fromNamespaceAndPath(
         "coworld", "forge_agility");

   /**
    * Çekilmiş sonucu eşyaya uygular: attribute'lar, sağlamlık, dövme verisi,
    * isim rengi ve açıklama satırları.
    */
   public static void apply(ItemStack stack, Roll r, String smith) {
      // Expects a Roll produced by roll for this same stack, since only the stats present in the
      // multiplier map are applied.
      var mults = r.multipliers();

      // 1) Mevcut attribute'lar çarpanlarla ölçeklenir.
      var existing = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
      var entries = new ArrayList<ItemAttributeModifiers.Entry>();
      boolean hasToughness = false;
      // Every existing modifier is copied with its id, operation and slot; those with no matching
      // stat keep their amount, only rounded.
      for (var e : existing.modifiers()) {
         Holder<Attribute> attr = e.attribute();
         AttributeModifier mod = e.modifier();
         double amount = mod.amount();
         // Damage and speed scale the total including a base of 1.0 and 4.0 rather than the
         // modifier alone; for example an amount of 6.0 with multiplier 1.2 becomes 7.0 × 1.2 − 1
         // = 7.4, and −2.4 with multiplier 1.1 becomes 1.6 × 1.1 − 4 = −2.24.
         if (attr.is(Attributes.ATTACK_DAMAGE) && mults.containsKey(Stat.DAMAGE)) amount = (1.0 + amount) * mults
               .get(Stat.DAMAGE) - 1.0;
         else if (attr.is(Attributes.ATTACK_SPEED) && mults.containsKey(Stat.SPEED)) amount = (4.0 + amount) * mults
               .get(Stat.SPEED) - 4.0;
         else if (attr.is(Attributes.ARMOR) && mults.containsKey(Stat.ARMOR)) amount *= mults.get(Stat.ARMOR);
         else if (attr.is(Attributes.ARMOR_TOUGHNESS) && mults.containsKey(Stat.TOUGHNESS)) {
            amount *= mults.get(Stat.TOUGHNESS);
            hasToughness = true;
         }
         // İki ondalık basamağa yuvarlanır.
         amount = Math.round(amount * 100.0) / 100.0;
         entries.add(new ItemAttributeModifiers.Entry(
               attr, new AttributeModifier(mod.id(), amount, mod.operation()), e.slot()));
      }
      var newAttrs = new ItemAttributeModifiers(
            entries, existing.showInTooltip());

      if (stack.getItem() instanceof ArmorItem armor) {
         // Added armor modifiers use the piece's own slot group. With no existing toughness
         // modifier, a multiplier above 1 becomes a flat bonus of (m − 1) × 1.5, so 1.4 gives 0.6
         // toughness; a multiplier at or below 1 adds nothing.
         EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(armor.getEquipmentSlot());
         // Toughness modifier'ı yoksa ve çarpan 1'in üstündeyse ayrıca eklenir.
         if (!hasToughness && mults.containsKey(Stat.TOUGHNESS) && mults.get(Stat.TOUGHNESS) > 1.0) newAttrs = newAttrs
               .withModifierAdded(
                     Attributes.ARMOR_TOUGHNESS, new AttributeModifier(TOUGHNESS_ID, Math
                           .round(
                                 (mults.get(Stat.TOUGHNESS) - 1.0) * 150.0) / 100.0, AttributeModifier.Operation.ADD_VALUE), slot);
         // AGILITY adds 12% to total movement speed through ADD_MULTIPLIED_TOTAL; roll only gives
         // it to leggings.
         if (r.ability() == Ability.AGILITY) newAttrs = newAttrs.withModifierAdded(
               Attributes.MOVEMENT_SPEED, new AttributeModifier(AGILITY_ID, 0.12,
                     AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), slot);
      }
      // Mining is never read from existing modifiers; instead a main-hand block-break-speed
      // modifier of (m − 1) on the base is added, so 1.25 gives +25% and 0.8 gives −20%.
      if (mults.containsKey(Stat.MINING)) newAttrs = newAttrs.withModifierAdded(Attributes.BLOCK_BREAK_SPEED, new AttributeModifier(
               MINING_ID, Math.round(
               (mults.get(Stat.MINING) - 1.0) * 100.0) / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
      // All attribute changes are written in one set, replacing the stack's previous modifier
      // component.
      stack.set(DataComponents.ATTRIBUTE_MODIFIERS, newAttrs);

      // 2) Sağlamlık.
      if (mults.containsKey(Stat.DURABILITY) && stack.has(DataComponents.MAX_DAMAGE)) {
         // For example 250 × 0.8 gives 200; max(1, …) keeps at least 1. Stacks without MAX_DAMAGE
         // are skipped.
         int max = stack.getMaxDamage();
         stack.set(DataComponents.MAX_DAMAGE, Math.max(
               1,
               (int) Math.round(max * mults.get(Stat.DURABILITY))
         ));
      }

      // 3) Dövme verisi.
      CompoundTag data = new CompoundTag();
      // Stored fields are the tier name, the score, the per-stat multipliers under Stat keys, an
      // optional ability key and the smith string; power and abilityOf read these back.
      data.putString("Tier", r.tier().name());
      data.putDouble("Score", r.score());
      var stats = new CompoundTag();
      mults.forEach((s, m) -> stats.putDouble(s.key(), m));
      data.put("Stats", stats);
      if (r.ability() != null) data.putString("Ability", r.ability().key());
      data.putString("Smith", smith);

      // Works on a copy and writes it back, so other custom data keys survive while an earlier
      // forge compound under TAG is overwritten.
      var custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = custom.copyTag();
      tag.put(TAG, data);
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

      // 4) Görünüm — bir bakışta seçilebilir olsun.
      stack.set(
            DataComponents.CUSTOM_NAME,
            Component.translatable(stack.getItem().getDescriptionId()).withStyle(s -> s.withColor(r.tier().color).withItalic(
                  false))
      );
      // The custom name above reuses the item's own translation in the tier colour with italics
      // turned off; legendary and mythic items also get an enchantment glint.
      if (r.tier() == Tier.MYTHIC || r.tier() == Tier.LEGENDARY) stack.set(
            DataComponents.ENCHANTMENT_GLINT_OVERRIDE,
            true
      );
      // Replaces any existing lore with the lines built by lore.
      stack.set(DataComponents.LORE, new ItemLore(lore(r, smith)));
   }

   /**
    * Builds the tooltip lines in order: a tier header, one line per stat, an optional ability name
    * and description after a blank line, then the smith line.
    */
   private static List<Component> lore(Roll r, String smith) {
      var lore = new ArrayList<Component>();

      lore.add(Component.literal("✦ ").withStyle(r.tier().color)
         .append(r.tier().displayName().copy().withStyle(ChatFormatting.BOLD))
         .withStyle(s -> s.withItalic(false))
      );

      // EnumMap iterates in Stat declaration order, not statsOf order, so armor shows DURABILITY
      // before ARMOR and TOUGHNESS.
      r.multipliers().forEach((s, m) -> lore.add(statLine(s, m)));

      if (r.ability() != null) {
         lore.add(Component.empty());
         lore.add(Component.literal("❖ ").withStyle(ChatFormatting.LIGHT_PURPLE)
            .append(Component.translatable("coworld.forge.ability." + r.ability().key())
               .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
            .withStyle(s -> s.withItalic(false))
         );
         lore.add(Component
            .translatable("coworld.forge.ability." + r.ability().key() + ".desc")
            .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(false))
         );
      }

      lore.add(Component.translatable("coworld.forge.smith", smith).withStyle(s -> s
         .withColor(ChatFormatting.DARK_GRAY).withItalic(true)));

      return lore;
   }

   /** Tek satır: yön oku, yüzde, renk — kazançta yeşil, kayıpta kırmızı, değişimsizde gri. */
   public static MutableComponent statLine(Stat stat, double multiplier) {
      // The percent is rounded before the colour is picked, so 0.996 gives 0, shown grey as "• 0
      // %"; 1.234 gives "▲ +23 %" and 0.8 gives "▼ -20 %", with the minus coming from the number
      // itself.
      int pct = (int) Math.round((multiplier - 1.0) * 100.0);
      ChatFormatting color = pct > 0 ? ChatFormatting.GREEN :
         pct < 0 ? ChatFormatting.RED :
            ChatFormatting.GRAY;
      String arrow = pct > 0 ? "▲ +" : pct < 0 ? "▼ " : "• ";
      return Component.literal(arrow + pct + " % ").withStyle(color)
         .append(Component.translatable("coworld.forge.stat." + stat.key())
            .withStyle(ChatFormatting.GRAY))
         .withStyle(s -> s.withItalic(false));
   }

   /** Dövmesiz eşyanın gücü nötr (1.0)'dır. */
   public static double power(ItemStack stack) {
      // Only BOW rolls POWER, so every other item, forged or not, returns 1.0.
      CompoundTag tag = data(stack);
      return tag != null && tag.getCompound("Stats").contains("power")
            ? tag.getCompound("Stats").getDouble("power")
            : 1.0;
   }
}
