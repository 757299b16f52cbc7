package com.example.datacenter.wallet;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Who a single machine belongs to.
 *
 * <p>The owner is stored as the placing player's UUID, with their name alongside for
 * display. A machine without an id falls back to the world's legacy owner
 * ({@link WalletStore#legacyOwner}) for its wallet, and anyone may control it.
 */
public final class MachineOwner {

    @Nullable
    private UUID id;
    /** Empty for a machine without an owner. Only for display; {@link #id} decides access. */
    private String name = "";

    /** Records the placer; does nothing if the placer isn't a player. */
    public void setFrom(@Nullable LivingEntity placer) {
        // A non-player placer leaves any earlier owner untouched.
        if (placer instanceof Player player) {
            this.id = player.getUUID();
            this.name = player.getGameProfile().getName();
        }
    }

    public void set(UUID id, String name) {
        this.id = id;
        // A null name is stored as empty, which displayName then shows as the "no owner" text even
        // though an id is set.
        this.name = name == null ? "" : name;
    }

    @Nullable public UUID id() { return id; }

    /** Whether {@code player} is the recorded owner; {@code false} for a machine without an id. */
    public boolean isOwnedBy(Player player) {
        return id != null && id.equals(player.getUUID());
    }

    /**
     * Anyone may control a machine without an id; otherwise the player's wallet key has to
     * match the machine's.
     */
    public boolean mayControl(ServerLevel level, Player player) {
        if (id == null) {
            return true;
        }
        // This compares wallet keys rather than player ids, so players whose ids map to the same
        // key may control each other's machines. A player whose key is null is refused.
        UUID mine = WalletOwners.keyFor(level, player.getUUID());
        return mine != null && mine.equals(key(level));
    }

    /**
     * Tells the player and returns {@code false} if they may not control this machine;
     * always {@code true} off a server.
     */
    public boolean mayControlOrTell(Level level, Player player) {
        // Off a server there is no check, so the client side never refuses.
        if (level instanceof ServerLevel server && !mayControl(server, player)) {
            player.displayClientMessage(
                    Component.translatable("message.datacenter.not_owner").withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    /** The recorded name, or a "no owner" text. */
    public Component displayName() {
        return name.isEmpty()
                ? Component.translatable("machine.datacenter.owner.none")
                : Component.literal(name);
    }

    /**
     * The owner's wallet in this world, falling back to the legacy owner for a machine
     * without an id. Null when there is neither.
     */
    @Nullable
    public Wallet wallet(ServerLevel level) {
        WalletStore store = WalletStore.get(level);
        UUID player = id != null ? id : store.legacyOwner();
        // The legacy owner is only used while no id is recorded. The key is resolved the same way
        // as in key() so both stay in step.
        return player == null ? null : store.wallet(WalletOwners.keyFor(level, player));
    }

    /** The key the owner's wallet is filed under; null exactly where {@link #wallet} is. */
    @Nullable
    public UUID key(ServerLevel level) {
        UUID player = id != null ? id : WalletStore.get(level).legacyOwner();
        return player == null ? null : WalletOwners.keyFor(level, player);
    }

    /** The owning player's uuid, falling back to the legacy owner; null if there is none. */
    @Nullable
    public UUID playerId(ServerLevel level) {
        return id != null ? id : WalletStore.get(level).legacyOwner();
    }

    /** The recorded name, empty when nobody owns the machine. */
    public String ownerName() {
        return name;
    }

    /**
     * Makes {@code player} the owner if the machine has none.
     *
     * @return whether the machine was claimed
     */
    public boolean claimIfUnowned(Player player) {
        // Only an unowned machine is claimed. The return value rechecks the id rather than
        // assuming that setFrom set it.
        if (id != null) return false;
        setFrom(player);
        return id != null;
    }

    public void save(CompoundTag tag) {
        // An unowned machine writes nothing. Load then leaves the fields as they were, so loading
        // into an already owned instance keeps its old owner.
        if (id != null) {
            tag.putUUID("owner", id);
            tag.putString("ownerName", name);
        }
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("owner")) {
            this.id = tag.getUUID("owner");
            this.name = tag.getString("ownerName");
        }
    }
}
