// Stand-in for Fabric Loader's launcher (Fabric is not served by any registry): a Java agent that
// applies the mixin configs of every fabric.mod.json with the real Mixin library before the game loads.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (String config : FabricLoaderImpl.getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
        service.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
                // Only net/minecraft/ and com/mojang/ classes are transformed; Fabric applies
                // mixins to any class its loader loads.
                if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/"))) return null;
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // A mixin that cannot be applied crashes the game, as it does under Fabric
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
