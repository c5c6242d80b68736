/*
 * Holds the mod's settings as one lazily created object, read from and written to a pretty-printed
 * JSON file in the game directory's config folder. getInstance calls load on first use. load
 * resolves the file path and parses the file if it exists. It falls back to a default object when
 * reading fails or yields nothing, then calls save so the file exists afterwards. save reuses the
 * path that load resolved, or resolves the same path itself if it runs first.
 */
package com.dorraria.screenshotplus.config;

import com.dorraria.screenshotplus.ScreenshotPlusClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.client.Minecraft;

public class ScreenshotPlusConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File configFile;

    /**
     * These public instance fields are what Gson writes to and reads from the file; Gson skips
     * static fields by default, so INSTANCE and configFile never appear in the JSON.
     */
    public int resolutionMode = 0;
    public String exportFormat = "PNG";

    private static ScreenshotPlusConfig INSTANCE;

    public static ScreenshotPlusConfig getInstance() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        try {
            File runDir = Minecraft.getInstance().gameDirectory;
            File configDir = new File(runDir, "config");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            configFile = new File(configDir, "screenshotplus.json");

            if (configFile.exists()) {
                try (FileReader reader = new FileReader(configFile)) {
                    // Gson returns null for an empty file, which leaves INSTANCE null so the
                    // defaults below take over.
                    INSTANCE = GSON.fromJson(reader, ScreenshotPlusConfig.class);
                }
            }
        } catch (Exception e) {
            ScreenshotPlusClient.LOGGER.error("Failed to load Screenshot+ config", e);
        }

        // Covers a missing file, an empty file and any exception above, so getInstance never hands
        // out null.
        if (INSTANCE == null) {
            INSTANCE = new ScreenshotPlusConfig();
        }
        // This also rewrites an existing file, so it ends up holding exactly the current fields in
        // pretty-printed form.
        save(); // Ensure file is generated on first run
    }

    public static void save() {
        try {
            // Resolves the same path as load when save is called before load has set configFile.
            if (configFile == null) {
                File runDir = Minecraft.getInstance().gameDirectory;
                File configDir = new File(runDir, "config");
                if (!configDir.exists()) {
                    configDir.mkdirs();
                }
                configFile = new File(configDir, "screenshotplus.json");
            }
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (Exception e) {
            ScreenshotPlusClient.LOGGER.error("Failed to save Screenshot+ config", e);
        }
    }
}
