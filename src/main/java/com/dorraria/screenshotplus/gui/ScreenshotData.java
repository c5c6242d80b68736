/*
 * Holds one screenshot's image file, its JSON file and mutable metadata, giving display values
 * that fall back to the file name or "Unknown" when metadata is absent. ensureMetadata creates
 * minimal metadata on demand so callers can rely on a non-null object.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotMetadata;

import java.io.File;
import java.time.Instant;

public class ScreenshotData {
    public final File imageFile;
    public final File jsonFile;
    public ScreenshotMetadata metadata;
    /**
     * Captured once at construction and not refreshed by this class.
     */
    public long lastModified;
    
    public ScreenshotData(File imageFile, File jsonFile, ScreenshotMetadata metadata) {
        this.imageFile = imageFile;
        this.jsonFile = jsonFile;
        this.metadata = metadata;
        this.lastModified = imageFile.lastModified();
    }
    
    public String getName() {
        // Metadata name wins; otherwise the file name with its extension.
        return metadata != null && metadata.name != null ? metadata.name : imageFile.getName();
    }
    
    /**
     * World takes precedence over server when both are set.
     */
    public String getWorldOrServer() {
        if (metadata != null) {
            if (metadata.world != null) return metadata.world;
            if (metadata.server != null) return metadata.server;
        }
        return "Unknown";
    }
    
    /** Ensures metadata is not null. Creates a minimal one from file info if needed. 
     *  Does NOT set originalQuality. */
    public ScreenshotMetadata ensureMetadata() {
        // Created only once and then reused; the name drops a trailing lowercase ".png" only, the
        // date is the file's last-modified time as an ISO-8601 instant, and the other arguments
        // are null or zero.
        if (this.metadata == null) {
            // Create minimal metadata from filename/date; originalQuality stays null.
            this.metadata = new ScreenshotMetadata(imageFile.getName().replaceFirst("\\.png$", ""), null, null, 0, 0, 0, Instant.ofEpochMilli(imageFile.lastModified()).toString());
        }
        return this.metadata;
    }
}
