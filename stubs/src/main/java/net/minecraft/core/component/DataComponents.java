// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponents): the component types the mod uses, saved as plain NBT.
package net.minecraft.core.component;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = saved("custom_data",
            (v, r) -> v.copyTag(), (t, r) -> t instanceof CompoundTag c ? CustomData.of(c) : null);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = saved("max_stack_size",
            (v, r) -> IntTag.valueOf(v), DataComponents::readInt);
    public static final DataComponentType<Integer> MAX_DAMAGE = saved("max_damage",
            (v, r) -> IntTag.valueOf(v), DataComponents::readInt);
    public static final DataComponentType<Integer> DAMAGE = saved("damage",
            (v, r) -> IntTag.valueOf(v), DataComponents::readInt);
    public static final DataComponentType<Unbreakable> UNBREAKABLE = saved("unbreakable",
            (v, r) -> ByteTag.valueOf(v.showInTooltip()), (t, r) -> new Unbreakable(readInt(t, r) != 0));
    /**
     * Kept only as its plain string, so styling and translated parts are flattened; Minecraft
     * saves the whole text component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = saved("custom_name",
            (v, r) -> StringTag.valueOf(v.getString()), (t, r) -> Component.literal(t.getAsString()));
    public static final DataComponentType<Component> ITEM_NAME = saved("item_name",
            (v, r) -> StringTag.valueOf(v.getString()), (t, r) -> Component.literal(t.getAsString()));
    /**
     * Each line too is saved as plain text, losing the styles that Minecraft keeps.
     */
    public static final DataComponentType<ItemLore> LORE = saved("lore", DataComponents::saveLore, DataComponents::loadLore);
    /**
     * Unsaved here, as are the other types made with unsaved, so a saved stack drops them;
     * Minecraft persists all of them.
     */
    public static final DataComponentType<Rarity> RARITY = unsaved("rarity");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = saved("enchantments",
            DataComponents::saveEnchantments, DataComponents::loadEnchantments);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = saved("attribute_modifiers",
            DataComponents::saveModifiers, DataComponents::loadModifiers);
    public static final DataComponentType<Unit> HIDE_ADDITIONAL_TOOLTIP = saved("hide_additional_tooltip",
            (v, r) -> ByteTag.valueOf(true), (t, r) -> Unit.INSTANCE);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = saved("enchantment_glint_override",
            (v, r) -> ByteTag.valueOf(v), (t, r) -> readInt(t, r) != 0);
    public static final DataComponentType<FoodProperties> FOOD = unsaved("food");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = saved("stored_enchantments",
            DataComponents::saveEnchantments, DataComponents::loadEnchantments);
    public static final DataComponentType<DyedItemColor> DYED_COLOR = saved("dyed_color",
            (v, r) -> IntTag.valueOf(v.rgb()), (t, r) -> new DyedItemColor(readInt(t, r), true));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = saved("potion_contents",
            DataComponents::savePotion, DataComponents::loadPotion);
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = unsaved("lodestone_tracker");
    public static final DataComponentType<Fireworks> FIREWORKS = unsaved("fireworks");
    public static final DataComponentType<ResolvableProfile> PROFILE = saved("profile",
            DataComponents::saveProfile, DataComponents::loadProfile);
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = unsaved("bundle_contents");
    public static final DataComponentType<ItemContainerContents> CONTAINER = unsaved("container");
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = unsaved("block_state");

    static {
        // Saved stacks name enchantments and potions by id: loading these classes registers them.
        Objects.requireNonNull(Enchantments.PROTECTION);
        Objects.requireNonNull(Potions.HEALING);
    }

    private DataComponents() {
    }

    private static <T> DataComponentType<T> saved(String name, BiFunction<T, HolderLookup.Provider, Tag> saver,
            BiFunction<Tag, HolderLookup.Provider, T> loader) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + name,
                new DataComponentType.SimpleType<>("minecraft:" + name, saver, loader));
    }

    private static <T> DataComponentType<T> unsaved(String name) {
        return saved(name, null, null);
    }

    private static Integer readInt(Tag tag, HolderLookup.Provider registries) {
        return tag instanceof IntTag i ? i.getAsInt() : tag instanceof ByteTag b ? b.getAsInt() : 0;
    }

    private static Tag saveLore(ItemLore lore, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Component line : lore.lines()) list.add(StringTag.valueOf(line.getString()));
        return list;
    }

    private static ItemLore loadLore(Tag tag, HolderLookup.Provider registries) {
        List<Component> lines = new ArrayList<>();
        if (tag instanceof ListTag list) {
            for (Tag line : list) lines.add(Component.literal(line.getAsString()));
        }
        return new ItemLore(lines);
    }

    private static Tag saveEnchantments(ItemEnchantments enchantments, HolderLookup.Provider registries) {
        CompoundTag out = new CompoundTag();
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            holder.unwrapKey().ifPresent(key -> out.putInt(key.location().toString(), enchantments.getLevel(holder)));
        }
        return out;
    }

    private static ItemEnchantments loadEnchantments(Tag tag, HolderLookup.Provider registries) {
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        if (tag instanceof CompoundTag c && registries != null) {
            HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
            for (String id : c.getAllKeys()) {
                ResourceLocation location = ResourceLocation.tryParse(id);
                if (location == null) continue;
                lookup.get(ResourceKey.create(Registries.ENCHANTMENT, location))
                        .ifPresent(holder -> out.set(holder, c.getInt(id)));
            }
        }
        return out.toImmutable();
    }

    private static Tag saveModifiers(ItemAttributeModifiers modifiers, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            CompoundTag out = new CompoundTag();
            out.putString("type", entry.attribute().getRegisteredName());
            out.putString("id", entry.modifier().id().toString());
            out.putDouble("amount", entry.modifier().amount());
            out.putString("operation", entry.modifier().operation().name());
            out.putString("slot", entry.slot().name());
            list.add(out);
        }
        return list;
    }

    private static ItemAttributeModifiers loadModifiers(Tag tag, HolderLookup.Provider registries) {
        List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
        if (tag instanceof ListTag list) {
            for (Tag element : list) {
                if (!(element instanceof CompoundTag in)) continue;
                ResourceLocation type = ResourceLocation.tryParse(in.getString("type"));
                ResourceLocation id = ResourceLocation.tryParse(in.getString("id"));
                Optional<? extends Holder<Attribute>> attribute = type == null ? Optional.empty()
                        : BuiltInRegistries.ATTRIBUTE.getHolder(type);
                if (attribute.isEmpty() || id == null) continue;
                entries.add(new ItemAttributeModifiers.Entry(attribute.get(), new AttributeModifier(id,
                        in.getDouble("amount"), AttributeModifier.Operation.valueOf(in.getString("operation"))),
                        EquipmentSlotGroup.valueOf(in.getString("slot"))));
            }
        }
        // The tooltip flag isn't saved and always loads as true; Minecraft saves it with the
        // modifiers.
        return new ItemAttributeModifiers(List.copyOf(entries), true);
    }

    private static Tag savePotion(PotionContents contents, HolderLookup.Provider registries) {
        // Only the potion id is kept: the custom colour and custom effects, which Minecraft also
        // saves, are lost.
        return StringTag.valueOf(contents.potion()
                .flatMap(Holder::unwrapKey).map(key -> key.location().toString()).orElse(""));
    }

    private static PotionContents loadPotion(Tag tag, HolderLookup.Provider registries) {
        ResourceLocation location = ResourceLocation.tryParse(tag.getAsString());
        Optional<? extends Holder<Potion>> potion = location == null || tag.getAsString().isEmpty()
                ? Optional.empty() : BuiltInRegistries.POTION.getHolder(location);
        return potion.isPresent() ? new PotionContents(potion.get()) : PotionContents.EMPTY;
    }

    private static Tag saveProfile(ResolvableProfile profile, HolderLookup.Provider registries) {
        CompoundTag out = new CompoundTag();
        profile.name().ifPresent(name -> out.putString("name", name));
        profile.id().ifPresent(id -> out.putUUID("id", id));
        return out;
    }

    private static ResolvableProfile loadProfile(Tag tag, HolderLookup.Provider registries) {
        if (!(tag instanceof CompoundTag c)) return null;
        // Only the name and id round-trip; the profile's properties, such as skin textures, which
        // Minecraft saves, are dropped.
        return new ResolvableProfile(new GameProfile(c.hasUUID("id") ? c.getUUID("id") : null, c.getString("name")));
    }
}
