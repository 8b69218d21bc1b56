// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.CropBlock): a crop growing on farmland.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.getValue(getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(getAgeProperty(), age);
    }

    public final boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    protected ItemLike getBaseSeedId() {
        return Items.WHEAT_SEEDS;
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(getBaseSeedId());
    }

    /** One growth stage at a time: NeoForge's CropGrowEvent may force or stop it, else a 1 in 26 chance. */
    @Override
    protected void randomTick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
                              net.minecraft.util.RandomSource random) {
        int age = getAge(state);
        if (age >= getMaxAge()) return;
        var result = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre(level, pos, state)).getResult();
        // Minecraft also needs light level 9 or more and sets the odds from nearby farmland
        // moisture and crops; here the odds are fixed at 1 in 26, and no CropGrowEvent.Post is
        // fired after growth.
        if (result == net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre.Result.GROW
                || result == net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre.Result.DEFAULT && random.nextInt(26) == 0) {
            level.setBlock(pos, getStateForAge(age + 1), 2);
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only farmland is checked; Minecraft also asks for enough light.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }
}
