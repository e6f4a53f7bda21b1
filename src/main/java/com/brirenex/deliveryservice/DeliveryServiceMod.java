/*
 * Hooks the mod into Fabric: settings load first, the parcel is registered, then callbacks for
 * commands, end of server tick, server start and entity right-clicks are attached, each forwarding
 * to a static method of DeliveryService. The command tree sends bare /delivery to an Overworld
 * job, nether and end to their kinds, and status, cancel and cleanup to their handlers.
 */
package com.brirenex.deliveryservice;

import com.brirenex.deliveryservice.DeliveryService.Kind;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;

/**
 * The mod's start: reads the settings, registers the parcel, the {@code /delivery} commands, the
 * tick navigator, the orphan sweep at server start, and the hand-in click, which runs before the
 * mob's own interaction (e.g. a villager's trading) can take it.
 */
public final class DeliveryServiceMod implements ModInitializer {

    public static final String MOD_ID = "deliveryservice";

    @Override
    public void onInitialize() {
        // Loaded before any callback is attached, so commands and ticks see the file's values.
        DeliveryConfig.load();
        DeliveryItems.register();

        // Each handler takes the player through getPlayerOrException, so a non-player source such
        // as the server console gets an error instead of a run; cleanup requires permission level
        // 2 and returns the count removed as the command result.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("delivery")
                        .executes(ctx -> DeliveryService.start(ctx.getSource().getPlayerOrException(), Kind.OVERWORLD))
                        .then(startIn("nether", Kind.NETHER))
                        .then(startIn("end", Kind.END))
                        .then(Commands.literal("status")
                                .executes(ctx -> DeliveryService.statusCommand(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("cancel")
                                .executes(ctx -> DeliveryService.cancel(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("cleanup")
                                .requires(source -> source.hasPermission(2))
                                .executes(ctx -> {
                                    int removed = DeliveryService.cleanup(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Removed " + removed + " delivery recipient(s)."), true);
                                    return removed;
                                }))));

        ServerTickEvents.END_SERVER_TICK.register(DeliveryService::tickGuidance);
        ServerLifecycleEvents.SERVER_STARTED.register(DeliveryService::cleanupOrphans);
        // SUCCESS consumes the click so the mob's own interaction never runs; any failed check
        // gives PASS and leaves normal handling alone. The chain short-circuits, so tryComplete is
        // called only for a server player holding a parcel in the used hand and clicking a living
        // entity.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                player instanceof ServerPlayer serverPlayer && entity instanceof LivingEntity living
                        && DeliveryService.isPackage(player.getItemInHand(hand))
                        && DeliveryService.tryComplete(serverPlayer, living, hand)
                        ? InteractionResult.SUCCESS : InteractionResult.PASS);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> startIn(String name, Kind kind) {
        return Commands.literal(name).executes(ctx -> DeliveryService.start(ctx.getSource().getPlayerOrException(), kind));
    }
}
