// Stand-in for Forge's FMLPaths; Maven Central does not serve Forge.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("");

    /** Set by the stand-in server before the mod loads. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.toAbsolutePath().resolve("config");
    }
}
