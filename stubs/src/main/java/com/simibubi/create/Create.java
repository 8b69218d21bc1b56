// Stand-in for the Create mod (mod id create): its cogwheel, a plain block with its block item, create:cogwheel.
package com.simibubi.create;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("create")
public final class Create {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("create");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create");

    public Create(IEventBus modBus) {
        ITEMS.registerSimpleBlockItem(BLOCKS.register("cogwheel", () -> new Block(BlockBehaviour.Properties.of())),
                new Item.Properties());
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
