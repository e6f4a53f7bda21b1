// Stand-in for Minecraft's block: only whether it is air or a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState state;

    public Block(boolean air, boolean fluid) { state = new BlockState(air, new FluidState(!fluid)); }

    public BlockState defaultBlockState() { return state; }
}
