/*
 * Stores per-player delivery state as saved data in the overworld: active jobs, completed-delivery
 * counts and the wall-clock millis of each player's last completion. get(server) fetches or
 * creates the single instance through TYPE, whose codec turns the three maps into one tag via save
 * and back via load. Each mutator calls setDirty, because the maps are changed in place and
 * storage writes only instances marked dirty.
 */
package com.brirenex.deliveryservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The server's saved delivery data, kept in the overworld's data storage: each player's active
 * job, completed count and last completion time (wall clock, so cooldowns survive a restart).
 */
public final class DeliveryData extends SavedData {

    /** One active job: the recipient entity, where it stands, and the reward tier. */
    public record Job(UUID recipient, BlockPos target, ResourceKey<Level> dim, Tier tier) {}

    /**
     * DeliveryData::new supplies an empty instance when nothing is saved yet; otherwise the stored
     * tag is decoded through load.
     */
    static final SavedDataType<DeliveryData> TYPE = new SavedDataType<>(DeliveryServiceMod.MOD_ID,
            DeliveryData::new, CompoundTag.CODEC.xmap(DeliveryData::load, DeliveryData::save));

    private final Map<UUID, Job> jobs = new HashMap<>();
    private final Map<UUID, Integer> completed = new HashMap<>();
    private final Map<UUID, Long> lastCompleted = new HashMap<>();

    public static DeliveryData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public Job get(UUID player) {
        return jobs.get(player);
    }

    public void put(UUID player, Job job) {
        jobs.put(player, job);
        setDirty();
    }

    public void remove(UUID player) {
        jobs.remove(player);
        setDirty();
    }

    public void clear() {
        jobs.clear();
        setDirty();
    }

    public Map<UUID, Job> all() {
        // Callers get a live read-only view, so jobs must change through put, remove or clear,
        // which mark the data dirty.
        return Collections.unmodifiableMap(jobs);
    }

    public int completed(UUID player) {
        return completed.getOrDefault(player, 0);
    }

    /** Counts one more delivery and starts the player's cooldown. */
    public void addCompleted(UUID player) {
        completed.merge(player, 1, Integer::sum);
        lastCompleted.put(player, System.currentTimeMillis());
        setDirty();
    }

    /** Whole seconds of cooldown left since the last completion, rounded up; 0 when none. */
    public long cooldownRemaining(UUID player) {
        Long last = lastCompleted.get(player);
        if (last == null) return 0;
        // Example with cooldownSeconds 120 and a completion 30.5 s ago: 120000 - 30500 = 89500 ms
        // left.
        long leftMillis = DeliveryConfig.cooldownSeconds * 1000L - (System.currentTimeMillis() - last);
        // Adding 999 before dividing rounds up, so 89500 ms gives 90 s and even 1 ms left gives 1
        // s.
        return leftMillis > 0 ? (leftMillis + 999) / 1000 : 0;
    }

    // ------------------------------------------------------------------ NBT

    private CompoundTag save() {
        CompoundTag jobsTag = new CompoundTag();
        jobs.forEach((player, job) -> {
            CompoundTag j = new CompoundTag();
            j.putString("recipient", job.recipient().toString());
            j.putInt("x", job.target().getX());
            j.putInt("y", job.target().getY());
            j.putInt("z", job.target().getZ());
            // Dimension and tier are stored as text, the identifier and enum name that load parses
            // back with Identifier.parse and Tier.byName.
            j.putString("dim", job.dim().identifier().toString());
            j.putString("tier", job.tier().name());
            jobsTag.put(player.toString(), j);
        });
        CompoundTag counts = new CompoundTag();
        completed.forEach((player, n) -> counts.putInt(player.toString(), n));
        CompoundTag times = new CompoundTag();
        lastCompleted.forEach((player, t) -> times.putLong(player.toString(), t));

        CompoundTag tag = new CompoundTag();
        tag.put("jobs", jobsTag);
        tag.put("completed", counts);
        tag.put("lastCompleted", times);
        return tag;
    }

    private static DeliveryData load(CompoundTag tag) {
        DeliveryData data = new DeliveryData();
        // getCompoundOrEmpty turns a missing section into an empty map, so a tag lacking a section
        // still loads.
        CompoundTag jobsTag = tag.getCompoundOrEmpty("jobs");
        for (String player : jobsTag.keySet()) {
            CompoundTag j = jobsTag.getCompoundOrEmpty(player);
            // Keys must be UUID text as save writes it; missing coordinates read as 0 and a
            // missing tier as STONE.
            data.jobs.put(UUID.fromString(player), new Job(UUID.fromString(j.getStringOr("recipient", "")),
                    new BlockPos(j.getIntOr("x", 0), j.getIntOr("y", 0), j.getIntOr("z", 0)),
                    ResourceKey.create(Registries.DIMENSION, Identifier.parse(j.getStringOr("dim", ""))),
                    Tier.byName(j.getStringOr("tier", "STONE"))));
        }
        CompoundTag counts = tag.getCompoundOrEmpty("completed");
        for (String player : counts.keySet()) {
            data.completed.put(UUID.fromString(player), counts.getIntOr(player, 0));
        }
        CompoundTag times = tag.getCompoundOrEmpty("lastCompleted");
        for (String player : times.keySet()) {
            // A missing time reads as 0, which cooldownRemaining treats as long expired.
            data.lastCompleted.put(UUID.fromString(player), times.getLongOr(player, 0L));
        }
        return data;
    }
}
