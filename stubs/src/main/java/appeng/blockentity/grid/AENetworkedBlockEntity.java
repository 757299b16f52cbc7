// Stand-in for AE2's networked block entity base: owns a managed grid node and routes NBT loading to loadTag.
package appeng.blockentity.grid;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AENetworkedBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final ManagedGridNode mainNode = new ManagedGridNode();

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        mainNode.create();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    protected final void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadTag(tag, registries);
    }

    /**
     * Nothing is read here, and saveAdditional writes nothing beyond the base class, so the main
     * node keeps no saved state, unlike AE2, where the networked block entity loads and saves its
     * main node's data.
     */
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
    }
}
