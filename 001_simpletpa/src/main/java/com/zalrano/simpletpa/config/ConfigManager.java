package com.zalrano.simpletpa.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zalrano.simpletpa.SimpleTPA;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Manages the TPA configuration.
 * Config file: config/simpletpa.json (relative to the working directory)
 *
 * Default values:
 *  - teleportDelay:    3s  (0 = instant)
 *  - commandCooldown:  5s  (0 = no cooldown)
 *  - requestTimeout:   60s
 */
public class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE = Path.of("config", "simpletpa.json");

    // ── Config data class ───────────────────────────────────────────────────

    public static class ConfigData {
        /** Seconds to wait before teleporting (0 = instant). */
        public int teleportDelay = 3;

        /** Seconds a player must wait between commands (0 = no cooldown). */
        public int commandCooldown = 5;

        /** Seconds until a pending request expires. */
        public int requestTimeout = 60;
    }

    // ── State ───────────────────────────────────────────────────────────────

    private static ConfigData config = new ConfigData();

    // ── Loading / saving ────────────────────────────────────────────────────

    /**
     * Loads the config from disk, creating the file with defaults if absent.
     */
    public static void load() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());

            if (Files.exists(CONFIG_FILE)) {
                try (Reader reader = new FileReader(CONFIG_FILE.toFile())) {
                    ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
                    // Gson returns null for an empty file. In that case the current config is kept
                    // and nothing is clamped. Keys missing from the file keep their ConfigData
                    // field defaults.
                    if (loaded != null) {
                        config = loaded;
                        // Clamp values to sane ranges
                        config.teleportDelay   = Math.max(0, config.teleportDelay);
                        config.commandCooldown = Math.max(0, config.commandCooldown);
                        // Timeouts below 5 seconds are raised to 5, so a file value of 0 or -1
                        // becomes 5. Delay and cooldown only floor at 0.
                        config.requestTimeout  = Math.max(5, config.requestTimeout);
                    }
                }
            } else {
                // First launch — write defaults
                config = new ConfigData();
                // save() logs its own IO errors instead of throwing, so a failed first write still
                // reaches the log line below.
                save();
            }

            SimpleTPA.LOGGER.info("SimpleTPA config loaded: delay={}s cooldown={}s timeout={}s",
                    config.teleportDelay, config.commandCooldown, config.requestTimeout);

        } catch (IOException | JsonParseException e) {
            // The file on disk is left as it is, so a broken file keeps failing until it is
            // corrected.
            SimpleTPA.LOGGER.error("Failed to load SimpleTPA config, using defaults", e);
            config = new ConfigData();
        }
    }

    /**
     * Saves the current config to disk.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            try (Writer writer = new FileWriter(CONFIG_FILE.toFile())) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            SimpleTPA.LOGGER.error("Failed to save SimpleTPA config", e);
        }
    }

    // ── Getters ─────────────────────────────────────────────────────────────

    public static int  getTeleportDelay()   { return config.teleportDelay; }
    public static int  getCommandCooldown() { return config.commandCooldown; }
    /**
     * Multiplying by 1000L keeps the math in long, so large second values cannot overflow int. For
     * example, 60 becomes 60000 ms.
     */
    public static long getRequestTimeoutMs(){ return config.requestTimeout * 1000L; }
    public static int  getRequestTimeoutSeconds() { return config.requestTimeout; }

    // ── Setters ─────────────────────────────────────────────────────────────

    public static void setTeleportDelay(int value) {
        config.teleportDelay = Math.max(0, value);
        // Each setter clamps the value like load() does and writes to disk right away.
        save();
    }

    public static void setCommandCooldown(int value) {
        config.commandCooldown = Math.max(0, value);
        save();
    }

    public static void setRequestTimeout(int value) {
        config.requestTimeout = Math.max(5, value);
        save();
    }

    /**
     * This returns the live object, so changes made through it skip clamping and are not saved.
     */
    public static ConfigData getConfig() { return config; }
}
