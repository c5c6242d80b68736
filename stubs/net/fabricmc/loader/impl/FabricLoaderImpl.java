// Stand-in for Fabric Loader (Fabric is not served by any registry): reads every fabric.mod.json on
// the class path, names their mixin configs and creates their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoaderImpl {
    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read fabric.mod.json", e);
        }
        return mods;
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> strings = new ArrayList<>();
        JsonArray array = object == null ? null : object.getAsJsonArray(key);
        if (array != null) {
            // Entries are read as plain strings only; Fabric also accepts object entries, such as
            // a mixin config with an environment or an entrypoint with an adapter, which
            // getAsString rejects here.
            for (JsonElement element : array) strings.add(element.getAsString());
        }
        return strings;
    }

    public static List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods()) configs.addAll(strings(mod, "mixins"));
        return configs;
    }

    public static <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods()) {
            for (String name : strings(mod.getAsJsonObject("entrypoints"), key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }
}
