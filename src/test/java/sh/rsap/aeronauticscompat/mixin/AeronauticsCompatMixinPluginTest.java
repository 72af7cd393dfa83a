/*
 * Checks the mixin plugin against a fixed set of present and absent mods: that onLoad prints
 * exactly one detection line, and that shouldApplyMixin accepts or rejects mixins by whether their
 * required mods resolve.
 */
package sh.rsap.aeronauticscompat.mixin;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Runs against the marker files of stubs/mods, which is on the test class path: Sable, Etched and
 * Bits 'n' Bobs are present, the other mods are absent.
 */
class AeronauticsCompatMixinPluginTest {

    private static final String PACKAGE = "sh.rsap.aeronauticscompat.mixin";

    /**
     * JUnit creates a new test instance per test method, so each test gets its own plugin.
     */
    private final AeronauticsCompatMixinPlugin plugin = new AeronauticsCompatMixinPlugin();

    @Test
    void onLoadLogsEachModOnceWithItsDetection() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Autoflush makes everything printed reach the buffer before it is compared.
        System.setOut(new PrintStream(out, true));
        try {
            plugin.onLoad(PACKAGE);
        } finally {
            // Restoring in finally keeps standard output from staying redirected if onLoad throws.
            System.setOut(original);
        }
        // The exact match fails on a second log line or any extra output.
        assertEquals("[AeronauticsCompat] Mod detection: sable=true etched=true waterframes=false"
                + " citadel=false thick_air=false bnb=true simulated=false pneumaticcraft=false"
                + System.lineSeparator(), out.toString());
    }

    @Test
    void shouldApplyMixinOnlyWhenEveryMarkerResolves() {
        // assertAll runs every case even after one fails, and reports all failures together.
        assertAll(
                () -> assertTrue(plugin.shouldApplyMixin(
                        "gg.moonflower.etched.api.sound.StopListeningSound",
                        PACKAGE + ".etched.EtchedStopListeningSoundMixin"), "all mods present"),
                () -> assertFalse(plugin.shouldApplyMixin(
                        "com.github.alexthe666.citadel.server.entity.pathfinding.raycoms.AdvancedPathNavigate",
                        PACKAGE + ".citadel.CitadelAdvancedPathNavigateMixin"), "companion mod missing"),
                () -> assertFalse(plugin.shouldApplyMixin(
                        "dev.simulated_team.simulated.util.SimAssemblyHelper",
                        PACKAGE + ".simulated.SimAssemblyHelperMixin"), "one of three markers missing"),
                () -> assertTrue(plugin.shouldApplyMixin(
                        "net.minecraft.client.sounds.SoundEngine",
                        PACKAGE + ".SoundEngineMixin"), "not in the table"));
    }
}
