// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantments): the enchantment keys the mod names and their definitions.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    static {
        bootstrap(BuiltInRegistries.getOrCreate(Registries.ENCHANTMENT));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the enchantment registry (data-driven in the game; here done when this class loads). */
    private static void bootstrap(Registry<Enchantment> registry) {
        // The game draws each enchantment's supported items from item tags; here they are
        // instanceof and component tests on the item.
        Predicate<Item> armor = item -> item instanceof ArmorItem;
        Predicate<Item> boots = item -> item instanceof ArmorItem a && a.getType() == ArmorItem.Type.BOOTS;
        Predicate<Item> melee = item -> item instanceof SwordItem || item instanceof AxeItem;
        Predicate<Item> tool = item -> item instanceof DiggerItem;
        Predicate<Item> bow = item -> item instanceof BowItem;
        Predicate<Item> durable = item -> item.components().has(net.minecraft.core.component.DataComponents.MAX_DAMAGE);
        register(registry, PROTECTION, 4, armor);
        register(registry, FEATHER_FALLING, 4, boots);
        register(registry, SHARPNESS, 5, melee);
        register(registry, KNOCKBACK, 2, item -> item instanceof SwordItem);
        register(registry, FIRE_ASPECT, 2, item -> item instanceof SwordItem);
        register(registry, EFFICIENCY, 5, tool);
        register(registry, SILK_TOUCH, 1, tool);
        register(registry, UNBREAKING, 3, durable);
        register(registry, FORTUNE, 3, tool);
        register(registry, POWER, 5, bow);
        register(registry, INFINITY, 1, bow);
        register(registry, MENDING, 1, durable.or(item -> item instanceof CrossbowItem || item instanceof FishingRodItem));
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel,
            Predicate<Item> supported) {
        String name = key.location().getPath();
        // The game's definitions also carry weight, costs, equipment slots, exclusive sets and
        // effects; these hold only the description, max level and item test.
        registry.register(key, new Enchantment(Component.translatable("enchantment.minecraft." + name), maxLevel, supported));
    }
}
