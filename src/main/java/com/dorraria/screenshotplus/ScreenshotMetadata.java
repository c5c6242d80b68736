/*
 * Holds the details stored with a screenshot, such as its name, world, server, position,
 * timestamp, favorite flag, two lists of debug-screen lines and capture quality, and reads and
 * writes them as pretty-printed JSON with Gson. The shorter constructors delegate to the full one
 * and leave the omitted fields null.
 */
package com.dorraria.screenshotplus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotMetadata {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public String name;
    public String world;
    public String server;
    public double x;
    public double y;
    public double z;
    public String timestamp;
    /**
     * No constructor sets this; it starts false, and copy carries it over explicitly.
     */
    public boolean favorite = false;
    public List<String> f3Left;
    public List<String> f3Right;
    public String originalQuality;

    public ScreenshotMetadata(String name, String world, String server, double x, double y, double z, String timestamp) {
        this(name, world, server, x, y, z, timestamp, null, null, null);
    }

    public ScreenshotMetadata(String name, String world, String server, double x, double y, double z, String timestamp, List<String> f3Left, List<String> f3Right) {
        this(name, world, server, x, y, z, timestamp, f3Left, f3Right, null);
    }

    public ScreenshotMetadata(String name, String world, String server, double x, double y, double z, String timestamp, List<String> f3Left, List<String> f3Right, String originalQuality) {
        this.name = name;
        this.world = world;
        this.server = server;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
        this.f3Left = f3Left;
        this.f3Right = f3Right;
        this.originalQuality = originalQuality;
    }

    /**
     * Returns null both for a missing file and when reading fails, so callers treat absent and
     * unreadable metadata alike.
     */
    public static ScreenshotMetadata read(File file) {
        if (!file.exists()) return null;
        try (FileReader reader = new FileReader(file)) {
            return GSON.fromJson(reader, ScreenshotMetadata.class);
        } catch (IOException e) {
            ScreenshotPlusClient.LOGGER.error("Failed to read screenshot metadata", e);
            return null;
        }
    }

    /**
     * Overwrites the file. An IOException is logged and not rethrown, so callers get no signal
     * that the write failed.
     */
    public void write(File file) {
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            ScreenshotPlusClient.LOGGER.error("Failed to write screenshot metadata", e);
        }
    }

    /**
     * The two lists are copied into new ArrayLists so changing a copy's lines leaves the original
     * unchanged; null lists stay null.
     */
    public ScreenshotMetadata copy() {
        ScreenshotMetadata copy = new ScreenshotMetadata(name, world, server, x, y, z, timestamp, 
                f3Left == null ? null : new ArrayList<>(f3Left), 
                f3Right == null ? null : new ArrayList<>(f3Right), 
                originalQuality);
        copy.favorite = this.favorite;
        return copy;
    }
}
