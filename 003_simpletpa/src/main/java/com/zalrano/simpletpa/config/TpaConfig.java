/*
 * Keeps the teleport-request settings in one static ConfigData instance and stores them as
 * pretty-printed JSON at config/simpletpa.json. load reads the file through Gson and clamps the
 * values, or writes the defaults when no file exists; on an I/O or parse error it falls back to
 * defaults in memory. After every load, and from the matching setters, the cooldown and timeout
 * are pushed to SimpleTPA.TPA_MANAGER. The teleport delay is not pushed and is read through
 * getTeleportDelay when needed.
 */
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

public class TpaConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE = Path.of("config", "simpletpa.json");

    /**
     * load replaces this object rather than mutating it, so the getters always read whichever
     * instance was assigned last.
     */
    private static ConfigData config = new ConfigData();

    public static class ConfigData {
        public int teleportDelay = 5;    // seconds the player must stand still
        public int commandCooldown = 5;  // seconds between /tpa commands (0 = disabled)
        public int requestTimeout = 60;  // seconds after which a pending request expires
    }

    public static void load() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            if (Files.exists(CONFIG_FILE)) {
                try (Reader reader = new FileReader(CONFIG_FILE.toFile())) {
                    // Keys missing from the JSON keep ConfigData's field initializers. A null
                    // result, such as from an empty file, leaves the previous config unchanged.
                    ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
                    if (loaded != null) {
                        config = loaded;
                        // Clamp values
                        config.teleportDelay  = Math.max(0, config.teleportDelay);
                        config.commandCooldown = Math.max(0, config.commandCooldown);
                        // Timeout has a floor of 5 seconds while the other two may be 0; for
                        // example, a stored timeout of -3 becomes 5.
                        config.requestTimeout = Math.max(5, config.requestTimeout);
                    }
                }
            } else {
                config = new ConfigData();
                // Writes the defaults so that a file exists to edit on the next start.
                save();
            }
            SimpleTPA.LOGGER.info("SimpleTPA config: delay={}s cooldown={}s timeout={}s",
                    config.teleportDelay, config.commandCooldown, config.requestTimeout);
        } catch (IOException | JsonParseException e) {
            SimpleTPA.LOGGER.error("Failed to load SimpleTPA config, using defaults", e);
            // Defaults are not saved here, so an unreadable file is left on disk as it was.
            config = new ConfigData();
        }
        // This sits outside the try so that the manager receives values even after a failed load.
        SimpleTPA.TPA_MANAGER.setCommandCooldown(config.commandCooldown);
        SimpleTPA.TPA_MANAGER.setRequestTimeout(config.requestTimeout);
    }

    /**
     * Errors are logged and not thrown, so the setters still update memory when writing fails.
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

    // --- Getters ---

    public static int getTeleportDelay()  { return config.teleportDelay; }
    public static int getCommandCooldown() { return config.commandCooldown; }
    public static int getRequestTimeout()  { return config.requestTimeout; }

    // --- Setters (with save) ---

    public static void setTeleportDelay(int v)   { config.teleportDelay = Math.max(0, v);  save(); }
    /**
     * Uses the same floor as load, and pushes the value to the manager before saving so the change
     * applies even if the write fails.
     */
    public static void setCommandCooldown(int v) { config.commandCooldown = Math.max(0, v); SimpleTPA.TPA_MANAGER.setCommandCooldown(config.commandCooldown); save(); }
    /**
     * The floor of 5 matches load; the manager converts these seconds to milliseconds.
     */
    public static void setRequestTimeout(int v)  { config.requestTimeout = Math.max(5, v);  SimpleTPA.TPA_MANAGER.setRequestTimeout(config.requestTimeout); save(); }
}
