/*
 * Keeps the mod's settings in public static fields, records their built-in values by reflection
 * when the class initialises, and on load() lays a properties file over that record and writes
 * every public field back. The distance and experience lookups then map a job kind and reward tier
 * onto the matching fields. Because load() reassigns every field, calling it with no file present
 * puts back values that code changed.
 */
package com.brirenex.deliveryservice;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The settings. Each public field is a key of {@code config/deliveryservice.properties} under the
 * server's working folder, read once at the mod's start; a missing file or key keeps the default.
 */
public final class DeliveryConfig {

    public static boolean enableNether = true;
    public static boolean enableEnd = true;
    /**
     * Read as seconds each time a cooldown is checked, so a new value also applies to cooldowns
     * already running.
     */
    public static int cooldownSeconds = 120;
    public static int milestoneEvery = 5;
    public static int rewardChoicesMin = 2;
    public static int rewardChoicesMax = 4;

    public static int stoneMinDistance = 300;
    public static int stoneMaxDistance = 600;
    public static int ironMinDistance = 500;
    public static int ironMaxDistance = 1000;
    public static int diamondMinDistance = 800;
    public static int diamondMaxDistance = 1500;
    public static int netherMinDistance = 150;
    public static int netherMaxDistance = 400;
    public static int endMinDistance = 300;
    public static int endMaxDistance = 800;

    public static int stoneXpLevels = 2;
    public static int ironXpLevels = 3;
    public static int diamondXpLevels = 5;
    public static int netheriteXpLevels = 8;

    private static final Path FILE = Path.of("config", "deliveryservice.properties");
    private static final Properties DEFAULTS = new Properties();

    static {
        try {
            for (Field f : DeliveryConfig.class.getFields()) {
                // The field initialisers above run first, so these are the built-in values; FILE
                // and DEFAULTS are private, not public, and are skipped.
                DEFAULTS.setProperty(f.getName(), String.valueOf(f.get(null)));
            }
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private DeliveryConfig() {}

    /** Reads the settings file over the defaults. */
    static void load() {
        // With DEFAULTS as fallback, getProperty below finds a value for every field even when the
        // file omits its key.
        Properties settings = new Properties(DEFAULTS);
        if (Files.exists(FILE)) {
            try (Reader in = Files.newBufferedReader(FILE)) {
                settings.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        try {
            for (Field f : DeliveryConfig.class.getFields()) {
                String value = settings.getProperty(f.getName()).trim();
                // Every non-boolean field is parsed as an int, so a non-numeric value throws
                // NumberFormatException out of load; Boolean.valueOf yields false for any text
                // other than true, ignoring case.
                f.set(null, f.getType() == boolean.class ? Boolean.valueOf(value) : Integer.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int minDistance(DeliveryService.Kind kind, Tier tier) {
        return byKind(kind, tier, netherMinDistance, endMinDistance, stoneMinDistance, ironMinDistance, diamondMinDistance);
    }

    public static int maxDistance(DeliveryService.Kind kind, Tier tier) {
        return byKind(kind, tier, netherMaxDistance, endMaxDistance, stoneMaxDistance, ironMaxDistance, diamondMaxDistance);
    }

    /** Overworld bands follow the tier; NETHERITE there takes diamond's. */
    private static int byKind(DeliveryService.Kind kind, Tier tier, int nether, int end, int stone, int iron, int diamond) {
        // For example NETHER with any tier gives the Nether band, and OVERWORLD with IRON gives
        // the iron band.
        return switch (kind) {
            case NETHER -> nether;
            case END -> end;
            default -> switch (tier) {
                case STONE -> stone;
                case IRON -> iron;
                default -> diamond;
            };
        };
    }

    public static int xpLevels(Tier tier) {
        return switch (tier) {
            case STONE -> stoneXpLevels;
            case IRON -> ironXpLevels;
            case DIAMOND -> diamondXpLevels;
            case NETHERITE -> netheriteXpLevels;
        };
    }
}
