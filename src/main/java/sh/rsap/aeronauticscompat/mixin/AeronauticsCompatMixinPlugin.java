/*
 * Decides at mixin-configuration time whether each compat mixin should be applied, by checking
 * whether its marker classes can be found on the plugin's class loader. onLoad reports the
 * detection result for every marker. shouldApplyMixin looks the mixin up in the requirements table
 * and applies it only if all its markers resolve. Both go through resolves, and no detection
 * result is cached between calls. The remaining hooks return null or do nothing.
 */
package sh.rsap.aeronauticscompat.mixin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Gates optional-mod mixins behind mod presence.
 *
 * Each optional mixin requires Sable plus its companion third-party mod(s).
 * Mixins without an entry in the requirements table are always applied.
 *
 * A mod counts as present when the plugin's class loader can find the
 * {@code .class} resource of its marker class; the class itself is not loaded.
 */
public class AeronauticsCompatMixinPlugin implements IMixinConfigPlugin {

    /**
     * Each constant is a fully qualified marker class name that stands for one mod; SABLE appears
     * in every requirements entry.
     */
    private static final String SABLE =
            "dev.ryanhcode.sable.sound.SoundInstanceDelegated";
    private static final String ETCHED =
            "gg.moonflower.etched.api.sound.StopListeningSound";
    private static final String WATERFRAMES =
            "me.srrapero720.waterframes.WaterFrames";
    private static final String CITADEL =
            "com.github.alexthe666.citadel.server.entity.pathfinding.raycoms.AdvancedPathNavigate";
    private static final String THICK_AIR =
            "com.leclowndu93150.thick_air.api.AirQualityHelper";
    private static final String BITS_N_BOBS =
            "com.kipti.bnb.content.cogwheel_chain.block.CogwheelChainBlockEntity";
    private static final String SIMULATED =
            "dev.simulated_team.simulated.util.SimAssemblyHelper";
    private static final String PNEUMATIC_CRAFT =
            "me.desht.pneumaticcraft.common.block.entity.utility.SentryTurretBlockEntity";

    /**
     * Keys must match the mixin class names passed to shouldApplyMixin exactly, or the mixin falls
     * into the always-applied case. Map.of throws at class initialisation on a duplicate key.
     * SimAssemblyHelperMixin needs three markers: SABLE, SIMULATED and BITS_N_BOBS.
     */
    private static final Map<String, String[]> REQUIREMENTS = Map.of(
            "sh.rsap.aeronauticscompat.mixin.etched.EtchedStopListeningSoundMixin",
                    new String[]{SABLE, ETCHED},
            "sh.rsap.aeronauticscompat.mixin.waterframes.WaterFramesSableDistanceMixin",
                    new String[]{SABLE, WATERFRAMES},
            "sh.rsap.aeronauticscompat.mixin.citadel.CitadelAdvancedPathNavigateMixin",
                    new String[]{SABLE, CITADEL},
            "sh.rsap.aeronauticscompat.mixin.thickair.ThickAirAirQualityHelperMixin",
                    new String[]{SABLE, THICK_AIR},
            "sh.rsap.aeronauticscompat.mixin.sable.SubLevelAssemblyHelperMixin",
                    new String[]{SABLE, BITS_N_BOBS},
            "sh.rsap.aeronauticscompat.mixin.bitsnbobs.CogwheelChainBehaviourMixin",
                    new String[]{SABLE, BITS_N_BOBS},
            "sh.rsap.aeronauticscompat.mixin.simulated.SimAssemblyHelperMixin",
                    new String[]{SABLE, SIMULATED, BITS_N_BOBS},
            "sh.rsap.aeronauticscompat.mixin.pneumaticcraft.SentryTurretEntitySelectorMixin",
                    new String[]{SABLE, PNEUMATIC_CRAFT},
            "sh.rsap.aeronauticscompat.mixin.pneumaticcraft.MovingSoundMinigunMixin",
                    new String[]{SABLE, PNEUMATIC_CRAFT},
            "sh.rsap.aeronauticscompat.mixin.pneumaticcraft.AbstractPneumaticCraftBlockMixin",
                    new String[]{SABLE, PNEUMATIC_CRAFT}
    );

    @Override
    public void onLoad(String mixinPackage) {
        // This is the same loader that shouldApplyMixin queries, so the logged flags reflect the
        // checks that gate the mixins.
        ClassLoader cl = AeronauticsCompatMixinPlugin.class.getClassLoader();
        // The output is for diagnosis only and feeds no decision, because shouldApplyMixin
        // resolves the markers again on every call.
        System.out.println("[AeronauticsCompat] Mod detection: " +
                "sable=" + resolves(SABLE, cl) + " " +
                "etched=" + resolves(ETCHED, cl) + " " +
                "waterframes=" + resolves(WATERFRAMES, cl) + " " +
                "citadel=" + resolves(CITADEL, cl) + " " +
                "thick_air=" + resolves(THICK_AIR, cl) + " " +
                "bnb=" + resolves(BITS_N_BOBS, cl) + " " +
                "simulated=" + resolves(SIMULATED, cl) + " " +
                "pneumaticcraft=" + resolves(PNEUMATIC_CRAFT, cl));
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only the mixin name is used as the key, and the target class name is ignored.
        String[] markers = REQUIREMENTS.get(mixinClassName);
        if (markers == null) {
            return true;
        }
        ClassLoader cl = AeronauticsCompatMixinPlugin.class.getClassLoader();
        // Checks stop at the first marker that does not resolve. For example,
        // SimAssemblyHelperMixin with Sable and Simulated present but Bits n Bobs absent fails on
        // its third marker and is skipped.
        for (String marker : markers) {
            if (!resolves(marker, cl)) {
                return false;
            }
        }
        return true;
    }

    private static boolean resolves(String fqn, ClassLoader cl) {
        // The class name is turned into a resource path, so
        // "me.srrapero720.waterframes.WaterFrames" becomes
        // "me/srrapero720/waterframes/WaterFrames.class". getResource returns null when the
        // resource is not found.
        String resource = fqn.replace('.', '/') + ".class";
        return cl.getResource(resource) != null;
    }

    /**
     * This plugin supplies no refmap and no extra mixins, and it does no work before or after a
     * mixin is applied.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
