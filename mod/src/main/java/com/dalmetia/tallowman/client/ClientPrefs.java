package com.dalmetia.tallowman.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Client-only accessibility prefs, kept in their own properties file in the config directory.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPrefs {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("tallowman-client.properties");
    private static Properties props;

    /**
     * Loaded once on first use, with no locking, so call this only from the client thread. A
     * missing or unreadable file leaves an empty set, and every getter then falls back to its
     * default.
     */
    private static Properties props() {
        if (props == null) {
            props = new Properties();
            if (Files.exists(FILE)) {
                try (Reader in = Files.newBufferedReader(FILE)) {
                    props.load(in);
                } catch (IOException ignored) {
                }
            }
        }
        return props;
    }

    /**
     * Rewrites the whole file on each change. A failed write is dropped, so the new value lasts
     * only until restart.
     */
    private static void save() {
        try (Writer out = Files.newBufferedWriter(FILE)) {
            props().store(out, "The Tallow Man - client settings");
        } catch (IOException ignored) {
        }
    }

    /** Whether flashing effects should be toned down. Off by default. */
    public static boolean reduceFlashing() {
        return Boolean.parseBoolean(props().getProperty("reduceFlashing", "false"));
    }

    public static void setReduceFlashing(boolean value) {
        props().setProperty("reduceFlashing", Boolean.toString(value));
        save();
    }

    /** Whether the warning has been shown yet. */
    public static boolean warningSeen() {
        return Boolean.parseBoolean(props().getProperty("warningSeen", "false"));
    }

    public static void setWarningSeen() {
        props().setProperty("warningSeen", "true");
        save();
    }

    /** Whether title cards show at all. On by default. */
    public static boolean titleCards() {
        // Anything but "true" in any letter case reads as false, so a mistyped entry turns title
        // cards off instead of restoring the default.
        return Boolean.parseBoolean(props().getProperty("titleCards", "true"));
    }

    private ClientPrefs() {
    }
}
