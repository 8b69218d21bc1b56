// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootTable): a loot table read from the game's
// data (loot_table/*.json): pools of weighted item entries, with their roll and set_count numbers.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<?> pools;

    public LootTable(List<?> pools) {
        this.pools = pools;
    }

    /** Each pool rolls its entries by weight; an item entry gives its item, counted by its set_count. */
    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Object p : pools) {
            List<?> entries = (List<?>) ((Map<?, ?>) p).get("entries");
            int total = 0;
            for (Object e : entries) total += weight(e);
            for (int roll = number(((Map<?, ?>) p).get("rolls"), random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (Object e : entries) {
                    if ((pick -= weight(e)) >= 0) continue;
                    Map<?, ?> entry = (Map<?, ?>) e;
                    int count = 1;
                    for (Object f : (List<?>) java.util.Objects.requireNonNullElse(entry.get("functions"), List.of())) {
                        if ("minecraft:set_count".equals(((Map<?, ?>) f).get("function"))) count = number(((Map<?, ?>) f).get("count"), random);
                    }
                    if ("minecraft:item".equals(entry.get("type"))) out.add(new ItemStack(BuiltInRegistries.ITEM.get(
                            ResourceLocation.parse((String) entry.get("name"))), count));
                    break;
                }
            }
        }
        return out;
    }

    /** Puts the rolled items into random empty slots of the container, as a loot chest is filled on opening. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.getLevel().random : RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) empty.add(i);
        for (ItemStack stack : getRandomItems(params, random)) {
            if (empty.isEmpty()) return;
            container.setItem(empty.remove(random.nextInt(empty.size())), stack);
        }
    }

    private static int weight(Object entry) {
        return ((Number) java.util.Objects.requireNonNullElse(((Map<?, ?>) entry).get("weight"), 1)).intValue();
    }

    /** A constant, or a uniform {min, max} number, as an int. */
    private static int number(Object json, RandomSource random) {
        if (json instanceof Number n) return n.intValue();
        int min = ((Number) ((Map<?, ?>) json).get("min")).intValue();
        return min + random.nextInt(((Number) ((Map<?, ?>) json).get("max")).intValue() - min + 1);
    }
}
