/*
 * Hands each player a one-time starter kit of datacenter blocks, items and pre-assembled servers,
 * plus a guide book and a hint message, each gated by its own boolean flag in the player's
 * persistent "PlayerPersisted" compound. Every path to the kit goes through grant: an operator
 * command, a configured player command caught by onCommand, or grantOnIslandCreated when the
 * configured trigger is island creation. kitFor picks the kit's contents from the in-game date,
 * and assembledStarterServer fits those parts into a server item. Login only gives the handbook
 * and, for players who already have the kit, the panel hint.
 */
package com.example.datacenter;

import com.example.datacenter.hosting.SingleServerRacks;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class StarterKit {

    private StarterKit() {
    }

    /**
     * Written only under PlayerPersisted by markKitReceived, but read from both the root compound
     * and PlayerPersisted by hasReceivedKit.
     */
    private static final String GIVEN_TAG = "datacenter_starter_kit_given";

    /**
     * Counts the kit as received if the flag is set in either place, so a flag stored directly in
     * persistent data also blocks a second kit.
     */
    private static boolean hasReceivedKit(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        return data.getBoolean(GIVEN_TAG)
                || data.getCompound("PlayerPersisted").getBoolean(GIVEN_TAG);
    }

    /**
     * The put back is needed because getCompound returns a fresh compound, not attached to data,
     * when the key is absent; without it the flag would be lost.
     */
    private static void markKitReceived(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putBoolean(GIVEN_TAG, true);
        data.put("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; any other entity returns early.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs on every login and does nothing once the handbook flag is set, so a player who
        // joined before Patchouli was installed still gets the book on a later login.
        giveHandbookOnce(player);
        // Only players who already got the kit see the panel hint.
        if (hasReceivedKit(player)) {
            sayPanelIsReplaceable(player);
        }
    }

    /** Grants the kit on island creation, if the configured trigger is the island create command. */
    public static void grantOnIslandCreated(ServerPlayer player) {
        if (!Config.GIVE_STARTER_KIT.get()) {
            return;
        }
        // The configured command is normalised first, so "/Island  Create" matches "island
        // create"; any other trigger is left to onCommand.
        if (!OWN_ISLAND_COMMAND.equals(normalise(Config.STARTER_KIT_COMMAND.get()))) {
            return;
        }
        grant(player);
    }

    /**
     * Hands over the kit, once per player. The kit's contents depend on the
     * current in-game date (see {@link #kitFor}).
     *
     * @return false if the player already received the kit
     */
    public static boolean grant(ServerPlayer player) {
        // A false result is what handOut reports as "already received".
        if (hasReceivedKit(player)) {
            return false;
        }
        // Mark before giving so the kit is handed out only once.
        markKitReceived(player);

        // The date decides how many servers are given, which parts they hold and whether the
        // mining rig and trading terminal are added.
        Kit kit = kitFor(MiningEra.currentDate(player.level()));

        give(player, new ItemStack(ModBlocks.RACK_ITEM.get()));
        if (kit.miningRig()) {
            give(player, new ItemStack(ModBlocks.MINING_RIG_ITEM.get()));
            give(player, new ItemStack(ModBlocks.TRADING_TERMINAL_ITEM.get()));
        }
        // The hosting rack item depends on the level.
        give(player, new ItemStack(SingleServerRacks.starterHostingRack(player.level())));
        give(player, new ItemStack(ModBlocks.LOG_BUYER_ITEM.get()));
        give(player, new ItemStack(ModBlocks.CABLE_YSTY_ITEM.get(), 16));
        give(player, new ItemStack(ModItems.NETWORK_ANALYZER.get()));
        give(player, new ItemStack(ModBlocks.SHOP_ITEM.get()));
        give(player, new ItemStack(ModBlocks.WORKBENCH_ITEM.get()));
        // Each server is its own stack: 3 for the legacy kit, 2 for the earlier kits.
        for (int i = 0; i < kit.servers(); i++) {
            give(player, assembledStarterServer(kit));
        }

        give(player, new ItemStack(Items.FURNACE));
        // One solar panel, only if Solar Flux is installed.
        BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("solarflux", "sp_5"))
                .ifPresent(panel -> give(player, new ItemStack(panel)));
        // Called again here so a new recipient gets the book in the same call; it stays a no-op if
        // the book was already given.
        giveHandbookOnce(player);
        sayPanelIsReplaceable(player);
        return true;
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Does nothing when the kit is disabled, when no command is configured, or when the
        // trigger is island creation, which grantOnIslandCreated covers instead.
        if (!Config.GIVE_STARTER_KIT.get()) {
            return;
        }
        String configured = normalise(Config.STARTER_KIT_COMMAND.get());
        if (configured.isEmpty() || configured.equals(OWN_ISLAND_COMMAND)) {
            return;
        }
        String command = normalise(event.getParseResults().getReader().getString());
        // Matches the whole command or the command followed by arguments: with "spawn" configured,
        // "spawn here" matches but "spawnpoint" does not.
        if (command.equals(configured) || command.startsWith(configured + " ")) {
            var source = event.getParseResults().getContext().getSource();
            ServerPlayer player = source.getPlayer();
            // Sources with no player, such as the console, grant nothing.
            if (player != null) {
                grant(player);
            }
        }
    }

    private static String normalise(String command) {
        // Null becomes empty; the text is lowercased with the root locale, one leading slash is
        // stripped and whitespace runs collapse, so " /Island\tCreate " gives "island create".
        String text = command == null ? "" : command.trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        return text.replaceAll("\\s+", " ").trim();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers /datacenter starterkit [players] at permission level 2; without the argument
        // the executor is the target, and getPlayerOrException throws for non-player sources.
        event.getDispatcher().register(Commands.literal("datacenter")
                .then(Commands.literal("starterkit")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> handOut(ctx.getSource(),
                                List.of(ctx.getSource().getPlayerOrException())))
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ctx -> handOut(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "players"))))));
    }

    private static int handOut(CommandSourceStack source,
                               Collection<ServerPlayer> targets) throws CommandSyntaxException {
        // Returns how many targets actually got a kit, which becomes the command's result; each
        // target gets its own success or failure message.
        int given = 0;
        for (ServerPlayer target : targets) {
            String name = target.getGameProfile().getName();
            if (grant(target)) {
                given++;
                // The name is captured before the lambda because sendSuccess takes a supplier; the
                // true flag also sends the message to other operators.
                source.sendSuccess(() -> Component.translatable(
                        "starter.datacenter.given", name).withStyle(ChatFormatting.GREEN), true);
            } else {
                source.sendFailure(Component.translatable("starter.datacenter.already", name));
            }
        }
        return given;
    }

    /** Tells the player once that the solar panel can be replaced. */
    private static void sayPanelIsReplaceable(ServerPlayer player) {
        // Reads only PlayerPersisted, unlike hasReceivedKit.
        if (hasFlag(player, PANEL_HINT_TAG)) {
            return;
        }
        // The flag is set before sending, so the hint appears at most once per player.
        setFlag(player, PANEL_HINT_TAG);
        player.sendSystemMessage(Component.translatable("starter.datacenter.panel_hint")
                .withStyle(ChatFormatting.GRAY));
    }

    private static boolean hasFlag(ServerPlayer player, String tag) {
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(tag);
    }

    private static void setFlag(ServerPlayer player, String tag) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putBoolean(tag, true);
        data.put("PlayerPersisted", persisted);
    }

    private static final String HANDBOOK_TAG = "datacenter_handbook_given";

    private static final String PANEL_HINT_TAG = "datacenter_panel_hint_given";

    /**
     * Kept in normalised form because it is only compared with normalise results.
     */
    private static final String OWN_ISLAND_COMMAND = "island create";

    /**
     * Gives the Patchouli guide once. The item is built from NBT by registry
     * name, so without Patchouli installed nothing is given. The flag is set
     * only once the book was actually created.
     */
    private static void giveHandbookOnce(ServerPlayer player) {
        if (hasFlag(player, HANDBOOK_TAG)) {
            return;
        }
        // Checked first because parsing a stack whose item id is not registered would yield
        // nothing anyway.
        if (!BuiltInRegistries.ITEM.containsKey(
                ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"))) {
            return; // patchouli not loaded; nothing to give
        }
        // Builds the stack's serialised form: item id, count, and a components compound naming
        // which Patchouli book it opens.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "patchouli:guide_book");
        tag.putInt("count", 1);
        CompoundTag components = new CompoundTag();
        components.putString("patchouli:book", "datacenter:guide");
        tag.put("components", components);
        // The flag is set only inside ifPresent, so a failed parse leaves it unset and a later
        // call tries again.
        ItemStack.parse(player.registryAccess(), tag).ifPresent(book -> {
            give(player, book);
            setFlag(player, HANDBOOK_TAG);
        });
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // If the inventory cannot take the whole stack, whatever is left of it is dropped in the
        // world near the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** What a kit hands over. {@code ram} may be null for kits that ship without memory. */
    public record Kit(Supplier<? extends Item> cpu, Supplier<? extends Item> board,
                      Supplier<? extends Item> psu, Supplier<? extends Item> ram, int servers,
                      boolean miningRig) {
    }

    /** The kit from the crypto era on: three servers, a mining rig and a trading terminal. */
    public static Kit legacyKit() {
        return new Kit(ModItems.AMP_PISTON_ATHLON_64_3500PLUS, ModItems.VERTEX_CORE,
                ModItems.SEASTONE_BRONZE_550, null, 3, true);
    }

    /**
     * On or after CRYPTO_ERA the legacy kit applies; otherwise the first threshold the date falls
     * before picks the kit. For example, 2001-01-01 is not before 2000-08-01 but is before
     * 2001-08-20, so it gets the FLINT_RIDGE_CELERON_700 kit. Every pre-crypto kit has RAM, two
     * servers and no mining rig.
     */
    public static Kit kitFor(LocalDate today) {
        if (!today.isBefore(MiningEra.CRYPTO_ERA)) {
            return legacyKit();
        }
        if (today.isBefore(LocalDate.of(2000, 8, 1))) {
            return new Kit(ModItems.FLINT_RIDGE_CELERON_333, ModItems.VERTEX_CORE_SLOT1,
                    ModItems.SEASTONE_ATX_250, ModItems.KINGSLEY_SDRAM_32, 2, false);
        }
        if (today.isBefore(LocalDate.of(2001, 8, 20))) {
            return new Kit(ModItems.FLINT_RIDGE_CELERON_700, ModItems.VERTEX_CORE_S370,
                    ModItems.SEASTONE_ATX_350, ModItems.KINGSLEY_PC100_128, 2, false);
        }
        if (today.isBefore(LocalDate.of(2003, 12, 15))) {
            return new Kit(ModItems.AMP_PISTON_DURON_1000, ModItems.VERTEX_CORE_SOCKETA_VALUE,
                    ModItems.CORSAIRE_ATX_400, ModItems.KINGSLEY_PC1600_128, 2, false);
        }
        if (today.isBefore(LocalDate.of(2005, 4, 4))) {
            return new Kit(ModItems.AMP_PISTON_ATHLON_64_3000PLUS_SOCKET_754, ModItems.VERTEX_CORE_S754,
                    ModItems.CORSAIRE_ATX_500, ModItems.KINGSLEY_DDR1_256, 2, false);
        }
        return new Kit(ModItems.AMP_PISTON_ATHLON_64_3500PLUS, ModItems.VERTEX_CORE,
                ModItems.SEASTONE_PLUS_400, ModItems.KINGSLEY_DDR1_512, 2, false);
    }

    /**
     * Uses the legacy kit's parts.
     */
    public static ItemStack assembledStarterServer() {
        return assembledStarterServer(legacyKit());
    }

    /** A server item with board, PSU, CPU and, if the kit has it, RAM already fitted. */
    public static ItemStack assembledStarterServer(Kit kit) {
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        // Slot positions come from ServerLayout; only the mainboard and the first PSU, CPU and RAM
        // slots are filled, and every other slot stays empty.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.set(ServerLayout.MAINBOARD, new ItemStack(kit.board().get()));
        parts.set(ServerLayout.psuSlot(0), new ItemStack(kit.psu().get()));
        parts.set(ServerLayout.cpuSlot(0), new ItemStack(kit.cpu().get()));
        // Some kits ship without RAM.
        if (kit.ram() != null) {
            parts.set(ServerLayout.ramSlot(0), new ItemStack(kit.ram().get()));
        }
        // The parts are stored as the server item's container component.
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return server;
    }
}
