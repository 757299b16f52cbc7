// Stand-in host: a player's right-click on a block and block breaking, in the order the game runs them.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Interact {
    private Interact() {
    }

    /** The player right-clicks the face of pos with the main hand's stack (placing, using or opening). */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        Level level = player.level();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        // Only cancellation is checked here, while NeoForge's server also honours the event's
        // use-block and use-item results.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        BlockState state = level.getBlockState(pos);
        // Only the main-hand stack decides whether sneaking skips the block, while vanilla's
        // server also skips it when the off hand holds an item.
        if (!player.isSecondaryUseActive() || stack.isEmpty()) {
            ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(context);
    }

    /** The player breaks the block at pos; returns false where the break event was cancelled. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.destroyBlock(pos, true, player);
    }
}
