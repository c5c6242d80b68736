// Stand-in for Mod Menu's ModMenuApi (Mod Menu is not served by any registry).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
