// Stand-in for Mixin as the mod loader runs it, not Mixin itself: it loads a mixin config plugin by
// the class name a mixin config's "plugin" key gives, calls onLoad, then asks shouldApplyMixin for
// each mixin and prints whether it is applied or skipped. It reads and transforms no class.
// Usage: java -cp CLASSPATH stubs/MixinHost.java PLUGIN_CLASS MIXIN_PACKAGE [NAME=TARGET ...]

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public class MixinHost {

    public static void main(String[] args) throws Exception {
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(args[0])
                .getDeclaredConstructor().newInstance();
        String mixinPackage = args[1];
        plugin.onLoad(mixinPackage);

        List<String> mixins = new ArrayList<>();
        Map<String, String> targets = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] nameAndTarget = args[i].split("=", 2);
            mixins.add(nameAndTarget[0]);
            targets.put(nameAndTarget[0], nameAndTarget[1]);
        }
        List<String> added = plugin.getMixins();
        if (added != null) {
            // This stand-in reads no @Mixin annotation, so an added mixin is asked with a null target.
            mixins.addAll(added);
        }

        for (String name : mixins) {
            String mixinClassName = mixinPackage + "." + name;
            boolean applied = plugin.shouldApplyMixin(targets.get(name), mixinClassName);
            System.out.println((applied ? "applied " : "skipped ") + mixinClassName);
        }
    }
}
