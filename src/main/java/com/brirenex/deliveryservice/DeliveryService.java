package com.brirenex.deliveryservice;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Core flow. On {@code /delivery} the player is given a fresh job; a stationary
 * NPC appears at the drop-off. Handing out the package, the action-bar navigator,
 * and handing the package to the NPC are all handled here.
 */
public final class DeliveryService {

    /** Marker name on spawned recipients so cleanup only ever removes our own mobs. */
    static final String RECIPIENT_NAME = "📦 Delivery Recipient";
    /**
     * Bounds the ring search; each attempt may load a chunk via safeSurface.
     */
    private static final int MAX_SEARCH_ATTEMPTS = 28;

    /** The three world-tiers of job. */
    public enum Kind { OVERWORLD, NETHER, END }

    private DeliveryService() {}

    // ------------------------------------------------------------------ start

    /** Begin (or re-issue feedback for) a delivery job in {@code kind}. */
    public static int start(ServerPlayer player, Kind kind) {
        DeliveryData data = DeliveryData.get(player.level().getServer());
        DeliveryData.Job existing = data.get(player.getUUID());
        // An active job always gets the reminder, before the disabled and cooldown checks are
        // reached.
        if (existing != null) {
            return status(player, existing);
        }

        if ((kind == Kind.NETHER && !DeliveryConfig.enableNether)
                || (kind == Kind.END && !DeliveryConfig.enableEnd)) {
            player.sendSystemMessage(Component.literal(dimName(kind) + " deliveries are disabled.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        long cd = data.cooldownRemaining(player.getUUID());
        if (cd > 0) {
            player.sendSystemMessage(Component.literal("On cooldown - " + cd + "s before your next delivery.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        // Runs before the new recipient is spawned and stored. Anything spawned earlier and not
        // yet in data would be swept here.
        cleanupOrphans(player.level().getServer(), data);

        ResourceKey<Level> dimKey = switch (kind) {
            case NETHER -> Level.NETHER;
            case END -> Level.END;
            default -> Level.OVERWORLD;
        };
        ServerLevel level = player.level().getServer().getLevel(dimKey);
        if (level == null) {
            player.sendSystemMessage(Component.literal("That dimension isn't available.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Must be standing in the destination to take a job there.
        if (!player.level().dimension().equals(dimKey)) {
            player.sendSystemMessage(Component.literal("Run this while you're in the " + dimName(kind) + ".")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        Tier tier = kind == Kind.OVERWORLD
                ? Tier.forOverworld(player, data.completed(player.getUUID()))
                : Tier.NETHERITE; // Nether/End always reward the top tier.
        int minD = DeliveryConfig.minDistance(kind, tier);
        int maxD = DeliveryConfig.maxDistance(kind, tier);

        // A single origin; findSpot picks among origins at random, so more entries would spread
        // the search.
        List<BlockPos> origins = List.of(player.blockPosition());

        BlockPos spot = findSpot(level, origins, minD, maxD);
        if (spot == null) {
            player.sendSystemMessage(Component.literal(switch (kind) {
                case END -> "Couldn't find solid ground out in the End - run /delivery end again.";
                default -> "Couldn't find a safe drop-off - run the command again.";
            }).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Spawn as a real character matching the dimension - villager / piglin /
        // enderman. (In Peaceful the hostile species can't exist, so force a villager.)
        Kind npcKind = effectiveKind(level, kind);
        // Spawned before data.put so the job records the real entity UUID.
        Mob recipient = spawnRecipient(level, spot, player.getUUID(), npcKind);

        data.put(player.getUUID(), new DeliveryData.Job(recipient.getUUID(), spot, dimKey, tier));
        givePackage(player, spot, tier);
        giveNavCompass(player, dimKey, spot);

        // Horizontal distance only; Y is ignored.
        double dist = Math.hypot(spot.getX() - origins.get(0).getX(), spot.getZ() - origins.get(0).getZ());
        player.sendSystemMessage(Component.literal("Delivery job started! ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal("Carry the package to ").withStyle(ChatFormatting.WHITE))
                .append(coords(spot))
                .append(Component.literal(" in the " + dimName(kind) + "  (~" + Math.round(dist) + " blocks).")
                        .withStyle(ChatFormatting.WHITE)));

        MutableComponent rewardLine = Component.literal("Reward: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("one enchanted " + tier.display + " tool or armour piece"
                        + (kind == Kind.END ? " - or an Elytra, or 64 firework rockets" : ""))
                        .withStyle(tier.color));
        if (kind == Kind.OVERWORLD) {
            rewardLine.append(Component.literal("  (tier from "
                    + Tier.reason(player, data.completed(player.getUUID()), tier) + ")")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        player.sendSystemMessage(rewardLine);
        level.playSound(null, player.blockPosition(), SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                SoundSource.PLAYERS, 0.7f, 1.0f);
        return 1;
    }

    /** A reminder - restock what they're carrying / dropped from their inventory. */
    private static int status(ServerPlayer player, DeliveryData.Job job) {
        player.sendSystemMessage(Component.literal("You already have a delivery: ").withStyle(ChatFormatting.GOLD)
                .append(coords(job.target()))
                .append(Component.literal(" in the " + job.dim().identifier().getPath()
                        + " (" + job.tier().display + " reward).").withStyle(ChatFormatting.GRAY)));
        boolean regave = false;
        // Counts only non-equipment slots, so a package held in the offhand or worn does not count
        // and a new one is issued.
        if (countMatching(player, DeliveryService::isPackage) == 0) {
            givePackage(player, job.target(), job.tier());
            regave = true;
        }
        if (countMatching(player, DeliveryService::isNavCompass) == 0) {
            giveNavCompass(player, job.dim(), job.target());
            regave = true;
        }
        if (regave) {
            player.sendSystemMessage(Component.literal("Replacement package / compass added to your inventory.")
                    .withStyle(ChatFormatting.GRAY));
        }
        player.sendSystemMessage(Component.literal("/delivery cancel").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(" to abandon it.").withStyle(ChatFormatting.GRAY)));
        return 1;
    }

    public static int statusCommand(ServerPlayer player) {
        DeliveryData data = DeliveryData.get(player.level().getServer());
        int done = data.completed(player.getUUID());
        Tier owTier = Tier.forOverworld(player, done);

        player.sendSystemMessage(Component.literal("Deliveries completed: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(String.valueOf(done)).withStyle(ChatFormatting.WHITE)));
        player.sendSystemMessage(Component.literal("Overworld reward tier: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(owTier.display + " (from " + Tier.reason(player, done, owTier) + ")")
                        .withStyle(owTier.color)));

        long cd = data.cooldownRemaining(player.getUUID());
        if (cd > 0) {
            player.sendSystemMessage(Component.literal("Cooldown: " + cd + "s").withStyle(ChatFormatting.YELLOW));
        }

        DeliveryData.Job job = data.get(player.getUUID());
        if (job == null) {
            player.sendSystemMessage(Component.literal("No active delivery. Run /delivery to start one.")
                    .withStyle(ChatFormatting.GRAY));
            return 1;
        }
        return status(player, job);
    }

    public static int cancel(ServerPlayer player) {
        DeliveryData data = DeliveryData.get(player.level().getServer());
        DeliveryData.Job job = data.get(player.getUUID());
        if (job == null) {
            player.sendSystemMessage(Component.literal("You have no active delivery.").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        removeRecipientEntity(player.level().getServer(), job, player.getUUID());
        data.remove(player.getUUID());
        clearMatching(player, DeliveryService::isPackage);
        clearMatching(player, DeliveryService::isNavCompass);
        player.sendSystemMessage(Component.literal("Delivery cancelled.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    /** Despawns every delivery recipient across all levels and clears tracking. */
    public static int cleanup(MinecraftServer server) {
        int removed = 0;
        // The box spans ±30,000,000 horizontally. Its Y span is taken from the overworld and used
        // for every level. Only loaded entities are returned, so recipients in unloaded chunks
        // survive.
        AABB everywhere = new AABB(-3.0E7, server.overworld().getMinY(), -3.0E7,
                3.0E7, server.overworld().getMaxY(), 3.0E7);
        for (ServerLevel level : server.getAllLevels()) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, everywhere, DeliveryService::isRecipient)) {
                e.remove(Entity.RemovalReason.DISCARDED);
                removed++;
            }
        }
        // All jobs are cleared even when their recipient wasn't loaded and so wasn't removed.
        DeliveryData.get(server).clear();
        return removed;
    }

    // ---------------------------------------------------------------- hand-in

    /**
     * A player interacted with an entity. If it's the recipient they were waiting for,
     * consume one held item, play a celebration, despawn the NPC, and open a reward
     * menu. Returns true if the click was intercepted.
     */
    public static boolean tryComplete(ServerPlayer player, LivingEntity recipient, InteractionHand hand) {
        if (!isRecipient(recipient)) {
            return false;
        }
        DeliveryData data = DeliveryData.get(player.level().getServer());
        DeliveryData.Job job = data.get(player.getUUID());
        // Returning true still intercepts the click, so the mob's own interaction (e.g. trading)
        // never opens.
        if (job == null || !recipient.getUUID().equals(job.recipient())) {
            player.sendSystemMessage(Component.literal("This recipient isn't waiting on a package from you.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        // Accept - bring out the delivery.
        player.getItemInHand(hand).shrink(1);
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, recipient.getX(), recipient.getY() + 1.0,
                recipient.getZ(), 26, 0.6, 0.9, 0.6, 0.1);
        level.playSound(null, recipient.blockPosition(), SoundEvents.VILLAGER_YES,
                SoundSource.NEUTRAL, 1.0f, 1.0f);
        // The entity keeps its position after removal, so blockPosition() below still centres the
        // sweep.
        recipient.remove(Entity.RemovalReason.DISCARDED);
        // Remove any duplicate recipients left around the drop-off (e.g. from a
        // re-summon) so exactly one delivery is ever completed. Other players' recipients stay.
        for (LivingEntity extra : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(recipient.blockPosition()).inflate(96), sweepable(data, player.getUUID()))) {
            extra.remove(Entity.RemovalReason.DISCARDED);
        }

        // One-time bookkeeping: drop the job, count the completion, clear the job items.
        data.remove(player.getUUID());
        data.addCompleted(player.getUUID());
        // Read after the increment, so the first ever delivery is #1.
        int number = data.completed(player.getUUID());
        clearMatching(player, DeliveryService::isPackage);
        clearMatching(player, DeliveryService::isNavCompass);
        int xp = DeliveryConfig.xpLevels(job.tier());
        if (xp > 0) {
            player.giveExperienceLevels(xp);
        }

        celebrate(level, player.blockPosition());
        // A value of zero or less disables milestones and avoids a modulo by zero. With 5,
        // deliveries 5, 10, 15 … are milestones.
        boolean jackpot = DeliveryConfig.milestoneEvery > 0
                && (number % DeliveryConfig.milestoneEvery == 0);
        player.sendSystemMessage(Component.literal("Delivery #" + number + " complete! ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal("+" + xp + " levels. ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(jackpot
                        ? "★ Milestone - guaranteed top-tier enchants on this reward!"
                        : "Choose your " + job.tier().display + " reward.").withStyle(ChatFormatting.WHITE)));

        RewardMenu.open(player, job.tier(), job.dim().equals(Level.END), jackpot);
        return true;
    }

    /** Fireworks + sounds on a completed delivery. Guarded - cosmetic only. */
    private static void celebrate(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.2f);
        level.playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.6f, 1.0f);
        // Any failure building or adding the rocket is swallowed; the sounds above have already
        // played.
        try {
            ItemStack fw = new ItemStack(Items.FIREWORK_ROCKET);
            fw.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(
                    new FireworkExplosion(FireworkExplosion.Shape.LARGE_BALL,
                            IntList.of(0xB3312C, 0xEB8844, 0x41CD34), IntList.of(), true, true))));
            level.addFreshEntity(new FireworkRocketEntity(level, pos.getX() + 0.5, pos.getY() + 1.0,
                    pos.getZ() + 0.5, fw));
        } catch (Throwable ignored) {
            // Firework FX is optional; never break the hand-in over it.
        }
    }

    // --------------------------------------------------------------- guidance

    /**
     * Called from the server tick; acts every 10 ticks. (a) Keeps each carrier's
     * recipient present and supplies them with a package + nav compass, and (b) shows
     * a live action-bar compass to the target while they're in the destination dimension.
     */
    public static void tickGuidance(MinecraftServer server) {
        // At 20 ticks per second this runs twice a second.
        if (server.getTickCount() % 10 != 0) return;
        DeliveryData data = DeliveryData.get(server);
        if (data.all().isEmpty()) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DeliveryData.Job job = data.get(player.getUUID());
            if (job == null) continue;

            // (a) Keep the NPC present and ALIVE - respawns it if despawned/killed
            // (and re-points the job if a different recipient is found there).
            ensureRecipient(server, player, data, job);
            // ensureRecipient may have replaced the stored record with a new recipient UUID, so
            // the local copy is stale.
            job = data.get(player.getUUID());   // re-read in case it was re-keyed
            if (job == null) continue;

            // (b) Make sure the package + nav compass are still in the inventory.
            if (countMatching(player, DeliveryService::isPackage) == 0) givePackage(player, job.target(), job.tier());
            if (countMatching(player, DeliveryService::isNavCompass) == 0) giveNavCompass(player, job.dim(), job.target());

            // (c) Live navigator: only when they're in the destination dimension.
            // Elsewhere, just name the dimension the recipient is in.
            if (!player.level().dimension().equals(job.dim())) {
                // The second argument routes the message to the action bar instead of chat.
                player.sendSystemMessage(Component.literal("📦 Recipient is in the "
                        + job.dim().identifier().getPath()).withStyle(ChatFormatting.GRAY), true);
                continue;
            }
            // Measured from the centre of the target block.
            double dx = job.target().getX() + 0.5 - player.getX();
            double dz = job.target().getZ() + 0.5 - player.getZ();
            long dist = Math.round(Math.sqrt(dx * dx + dz * dz));
            player.sendSystemMessage(Component.literal("📦 " + job.tier().display + " delivery  •  "
                    + dist + " blocks " + compass(dx, dz)).withStyle(job.tier().color), true);
        }
    }

    // --------------------------------------------------------------- helpers

    /** Peaceful has no monsters, so a non-overworld job becomes a villager errand. */
    private static Kind effectiveKind(ServerLevel level, Kind requested) {
        return (requested != Kind.OVERWORLD && level.getDifficulty() == Difficulty.PEACEFUL)
                ? Kind.OVERWORLD : requested;
    }

    /** The Kind that matches a destination dimension (used to recreate a lost NPC). */
    private static Kind kindOf(ResourceKey<Level> dim) {
        if (dim.equals(Level.NETHER)) return Kind.NETHER;
        return dim.equals(Level.END) ? Kind.END : Kind.OVERWORLD;
    }

    /** Spawn an invulnerable, AI-less recipient at {@code pos} with a random facing. */
    private static Mob spawnRecipient(ServerLevel level, BlockPos pos, UUID owner, Kind kind) {
        // Defensive: never two recipients stacked on the drop-off. Other players' recipients stay.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos).inflate(96), sweepable(DeliveryData.get(level.getServer()), owner))) {
            e.remove(Entity.RemovalReason.DISCARDED);
        }
        Mob npc = switch (kind) {
            case NETHER -> new Piglin(EntityTypes.PIGLIN, level);
            case END -> new Enderman(EntityTypes.ENDERMAN, level);
            default -> new Villager(EntityTypes.VILLAGER, level);
        };
        // Centred on the block with a random yaw in [0, 360).
        npc.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        // Keeps the recipient from despawning while the player is far away.
        npc.setPersistenceRequired();
        // No AI is also half of the isRecipient test; without it this mob is never recognised as a
        // recipient.
        npc.setNoAi(true);
        npc.setPermanentlyInvulnerable(true);
        // Must equal RECIPIENT_NAME exactly, since isRecipient compares the name string.
        npc.setCustomName(Component.literal(RECIPIENT_NAME).withStyle(ChatFormatting.YELLOW));
        npc.setCustomNameVisible(true);
        if (npc instanceof Villager v) {
            v.setBaby(false);
        }
        if (npc instanceof AbstractPiglin p) {
            p.setImmuneToZombification(true);
        }
        level.addFreshEntity(npc);
        return npc;
    }

    /**
     * Guarantees the player has exactly one living recipient parked at their
     * drop-off in the destination dimension. Cheap no-ops when everything is fine;
     * respawns (and updates the saved record) when it was despawned or killed, and
     * follows a different recipient entity if one is found there instead.
     */
    private static void ensureRecipient(MinecraftServer server, ServerPlayer player,
                                        DeliveryData data, DeliveryData.Job job) {
        ServerLevel level = server.getLevel(job.dim());
        if (level == null || !player.level().dimension().equals(job.dim())) {
            return; // only act while the player is in the destination dimension
        }
        BlockPos target = job.target();
        // Uses the player's own Y, so only horizontal distance counts (160 blocks). Together with
        // the loaded check, this means the search below runs only when entities near the target
        // can actually be seen. An unloaded recipient would otherwise look missing and get a
        // duplicate.
        if (player.distanceToSqr(target.getX() + 0.5, player.getY(), target.getZ() + 0.5) > 160 * 160
                || !level.isLoaded(target)) {
            return;
        }
        // Find recipients at the drop-off, other players' aside; keep one alive, prune any extras.
        List<LivingEntity> mine = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(target).inflate(96), sweepable(data, player.getUUID()));
        LivingEntity keep = null;
        for (LivingEntity e : mine) {
            // The first living match is kept. Dead ones and every further match are discarded,
            // leaving at most one.
            if (keep == null && e.isAlive()) {
                keep = e;
            } else {
                e.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        if (keep != null) {
            // The job is re-keyed to whichever recipient survived, so a later hand-in checks
            // against that UUID.
            if (!keep.getUUID().equals(job.recipient())) {
                // A different recipient is standing there - track that one instead.
                data.put(player.getUUID(),
                        new DeliveryData.Job(keep.getUUID(), target, job.dim(), job.tier()));
            }
            return;
        }
        // No recipient present at all - recreate it at the same spot of its kind.
        Mob fresh = spawnRecipient(level, target, player.getUUID(), effectiveKind(level, kindOf(job.dim())));
        data.put(player.getUUID(),
                new DeliveryData.Job(fresh.getUUID(), target, job.dim(), job.tier()));
    }

    static boolean isRecipient(Entity entity) {
        // Recognition rests only on the no-AI flag plus an exact custom-name match. Changing
        // RECIPIENT_NAME means recipients already in the world are no longer matched by cleanup,
        // sweeps or hand-in.
        return entity instanceof Mob m && m.isNoAi() && m.hasCustomName()
                && RECIPIENT_NAME.equals(m.getCustomName().getString());
    }

    /** Recipients a sweep around {@code owner}'s drop-off may remove: all but those another player's job waits on. */
    private static Predicate<Entity> sweepable(DeliveryData data, UUID owner) {
        return e -> isRecipient(e) && data.all().entrySet().stream()
                .noneMatch(j -> !j.getKey().equals(owner) && j.getValue().recipient().equals(e.getUUID()));
    }

    private static void removeRecipientEntity(MinecraftServer server, DeliveryData.Job job, UUID owner) {
        ServerLevel level = server.getLevel(job.dim());
        if (level == null) return;
        // Found by UUID only when the entity is loaded. The area sweep below runs only if the
        // target is loaded.
        Entity e = level.getEntity(job.recipient());
        if (e != null) e.remove(Entity.RemovalReason.DISCARDED);
        if (level.isLoaded(job.target())) {
            for (LivingEntity extra : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(job.target()).inflate(96), sweepable(DeliveryData.get(server), owner))) {
                extra.remove(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /** Village or random-ring landing spot in {@code level}, or null if none found. */
    private static BlockPos findSpot(ServerLevel level, List<BlockPos> origins, int minD, int maxD) {
        RandomSource rand = level.getRandom();

        // Overworld only, 60% of the time: try to drop the recipient in a village
        // roughly within the distance band. Failure falls back to the ring.
        BlockPos origin = origins.get(0);
        if (level.dimension().equals(Level.OVERWORLD) && rand.nextFloat() < 0.6f) {
            try {
                // The search radius is in chunks: maxD=1000 gives (1000>>4)+2 = 64 chunks.
                BlockPos village = level.findNearestMapStructure(StructureTags.VILLAGE, origin, (maxD >> 4) + 2, false);
                if (village != null) {
                    double vd = Math.hypot(village.getX() - origin.getX(), village.getZ() - origin.getZ());
                    // The accepted band is widened on both sides: minD=500 and maxD=1000 accept a
                    // village 300 to 1400 blocks away. A village outside it falls through to the
                    // ring.
                    if (vd >= minD * 0.6 && vd <= maxD * 1.4) {
                        BlockPos spot = safeSurface(level, village.getX(), village.getZ());
                        if (spot != null) return spot;
                    }
                }
            } catch (Throwable ignored) {
                // structure search is best-effort; fall through to the distance ring
            }
        }

        // Fallback: uniform radius within [minD, maxD] of a random start.
        for (int i = 0; i < MAX_SEARCH_ATTEMPTS; i++) {
            BlockPos base = origins.get(rand.nextInt(origins.size()));
            double ang = rand.nextDouble() * Math.PI * 2;
            // Math.max(1, …) keeps a non-zero spread when minD equals or exceeds maxD. With
            // minD=maxD=500, d falls in [500, 501); with minD=300 and maxD=1000, d falls in [300,
            // 1000).
            double d = minD + rand.nextDouble() * Math.max(1, maxD - minD);
            int x = base.getX() + Mth.floor(Math.cos(ang) * d);
            int z = base.getZ() + Mth.floor(Math.sin(ang) * d);
            BlockPos spot = safeSurface(level, x, z);
            if (spot != null) return spot;
        }
        return null;
    }

    /** A lodestone-tracked "nav compass" pointing at the target in the job dimension. */
    private static void giveNavCompass(ServerPlayer player, ResourceKey<Level> dim, BlockPos target) {
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(dim, target)), false));

        CompoundTag mark = new CompoundTag();
        mark.putBoolean("deliveryNav", true);
        compass.set(DataComponents.CUSTOM_DATA, CustomData.of(mark));
        compass.set(DataComponents.CUSTOM_NAME,
                Component.literal("Delivery Compass").withStyle(ChatFormatting.AQUA)
                        .withStyle(s -> s.withItalic(false)));

        // When the inventory is full the item is dropped at the player instead of being lost.
        if (!player.getInventory().add(compass)) {
            player.drop(compass, false, Prediction.SERVER_ONLY);
        }
    }

    static boolean isNavCompass(ItemStack s) {
        if (!s.is(Items.COMPASS)) return false;
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        // A compass without the marker, or with it false, is an ordinary compass and never counted
        // or cleared.
        return cd != null && cd.copyTag().getBooleanOr("deliveryNav", false);
    }

    /**
     * Despawn delivery recipients that no active job references. A recipient stays
     * alive while a job references it; anything else here is an orphan.
     */
    private static void cleanupOrphans(MinecraftServer server, DeliveryData data) {
        Set<UUID> liveRecipients = new HashSet<>();
        for (DeliveryData.Job j : data.all().values()) {
            // Only recipients referenced by a stored job survive the sweep below.
            liveRecipients.add(j.recipient());
        }
        AABB everywhere = new AABB(-3.0E7, server.overworld().getMinY(), -3.0E7,
                3.0E7, server.overworld().getMaxY(), 3.0E7);
        for (ServerLevel level : server.getAllLevels()) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, everywhere, DeliveryService::isRecipient)) {
                if (!liveRecipients.contains(e.getUUID())) {
                    e.remove(Entity.RemovalReason.DISCARDED);
                }
            }
        }
    }

    /** Package-level hook that sweeps orphans using the server's saved delivery data. */
    static void cleanupOrphans(MinecraftServer server) {
        cleanupOrphans(server, DeliveryData.get(server));
    }

    /** The standable, dry spot at column (x, z) with headroom, else null. */
    private static BlockPos safeSurface(ServerLevel level, int x, int z) {
        // Loads, or generates, the full chunk so the heightmap and block reads below see real
        // terrain. Each attempt can therefore cost a chunk load.
        level.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
        // The Nether is scanned for a pocket instead of using the heightmap, which would land
        // above the roof.
        int y = level.dimension().equals(Level.NETHER)
                ? netherFloor(level, x, z)
                : level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Rejects columns within two blocks of the build limits. netherFloor's -1 also fails here
        // whenever the level's minimum Y is above -3.
        if (y <= level.getMinY() + 2 || y >= level.getMaxY() - 2) return null;
        BlockPos feet = new BlockPos(x, y, z);
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.below()).isEmpty()) return null;
        // The heightmap Y is the first free block above the surface, so the block below must be
        // solid ground.
        if (level.getBlockState(feet.below()).isAir()) return null;        // nothing under the feet
        if (!level.getBlockState(feet).isAir()) return null;
        if (!level.getBlockState(feet.above()).isAir()) return null;
        // Three air blocks are required, enough headroom for an enderman.
        if (!level.getBlockState(feet.above().above()).isAir()) return null;
        return feet;
    }

    /** First standable pocket in the Nether between y=30 and y=99, or -1 if none. */
    private static int netherFloor(ServerLevel level, int x, int z) {
        // Scans upward, so the lowest pocket in the range wins. Fluid at the feet is checked
        // afterwards by safeSurface.
        for (int y = 30; y < 100; y++) {
            BlockPos p = new BlockPos(x, y, z);
            if (!level.getBlockState(p.below()).isAir()
                    && level.getBlockState(p).isAir()
                    && level.getBlockState(p.above()).isAir()
                    && level.getFluidState(p.below()).isEmpty()) {
                return y;
            }
        }
        return -1;
    }

    private static void givePackage(ServerPlayer player, BlockPos target, Tier tier) {
        ItemStack pkg = new ItemStack(DeliveryItems.packageItem());
        CompoundTag t = new CompoundTag();
        t.putInt("tx", target.getX());
        t.putInt("ty", target.getY());
        t.putInt("tz", target.getZ());
        t.putString("tier", tier.name());
        pkg.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        if (!player.getInventory().add(pkg)) {
            player.drop(pkg, false, Prediction.SERVER_ONLY);
        }
    }

    /** Reads the tier stamped onto a package item; degrades to STONE if missing. */
    public static Tier readTier(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // A package without custom data, or without a "tier" key, reads as STONE.
        return cd == null ? Tier.STONE : Tier.byName(cd.copyTag().getStringOr("tier", "STONE"));
    }

    static boolean isPackage(ItemStack s) {
        return s.is(DeliveryItems.packageItem());
    }

    private static int countMatching(ServerPlayer player, Predicate<ItemStack> pred) {
        int n = 0;
        for (ItemStack s : player.getInventory().getNonEquipmentItems()) {
            // Sums stack counts, not slots.
            if (pred.test(s)) n += s.getCount();
        }
        return n;
    }

    private static void clearMatching(ServerPlayer player, Predicate<ItemStack> pred) {
        Inventory inv = player.getInventory();
        // Walks every slot, including armour and offhand, unlike countMatching.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (pred.test(inv.getItem(i))) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    static MutableComponent coords(BlockPos pos) {
        return Component.literal("[" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "]")
                .withStyle(ChatFormatting.AQUA);
    }

    private static String dimName(Kind kind) {
        return switch (kind) {
            case NETHER -> "Nether";
            case END -> "End";
            default -> "Overworld";
        };
    }

    private static String compass(double dx, double dz) {
        double ang = Math.toDegrees(Math.atan2(dz, dx));
        // Order must stay clockwise starting at east to match the index maths below.
        String[] dirs = {"E", "SE", "S", "SW", "W", "NW", "N", "NE"};
        // atan2(dz, dx) measures from east (+X) toward +Z, which is south, so steps of 45° run
        // clockwise through dirs. The angle is normalised to [0, 360) before rounding, and the
        // final % 8 folds a rounded 8 back to 0. For example, dx=0, dz=10 gives 90°, index 2, "S";
        // dx=-5, dz=-5 gives -135° → 225°, index 5, "NW"; 350° rounds to 8 and wraps to "E".
        int idx = (int) Math.round((((ang % 360) + 360) % 360) / 45.0) % 8;
        return dirs[idx];
    }
}
