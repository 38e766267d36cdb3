// Stand-in for Forge 47: ForgeConfigSpec.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Reads the TOML file: a value present and valid is taken, anything else keeps its default.
     * When the file is absent it is written with every default and comment.
     */
    public void load(Path file) {
        try {
            if (Files.exists(file)) {
                CommentedConfig cfg;
                try (Reader r = Files.newBufferedReader(file)) {
                    cfg = TomlFormat.instance().createParser().parse(r);
                }
                // An existing file is only read, never written back; Forge corrects a missing or
                // invalid entry and saves the file with that entry's default.
                for (ConfigValue<?> v : values) {
                    v.read(cfg.get(v.path));
                }
                return;
            }
            CommentedConfig cfg = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> v : values) {
                v.read(null);
                cfg.set(v.path, v.def instanceof Enum<?> e ? e.name() : v.def);
                cfg.setComment(v.path, v.comment);
            }
            sectionComments.forEach(cfg::setComment);
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(cfg, w);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            // Popping with an empty path throws IndexOutOfBoundsException here; Forge's pop throws
            // IllegalArgumentException in that case.
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(), name, def, "Range: " + min + " ~ " + max,
                    o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max
                            && n.doubleValue() == n.longValue() ? n.intValue() : null);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(), name, def, "Range: " + min + " ~ " + max,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? n.doubleValue() : null);
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(), name, def, null, o -> o instanceof Boolean b ? b : null);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            E[] all = def.getDeclaringClass().getEnumConstants();
            return add(new EnumValue<>(), name, def, "Allowed Values: " + String.join(", ",
                    Arrays.stream(all).map(Enum::name).toList()),
                    o -> Arrays.stream(all).filter(e -> e.name().equalsIgnoreCase(String.valueOf(o)))
                            .findFirst().orElse(null));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T def, String rule,
                Function<Object, T> check) {
            ConfigValue<T> v = value;
            List<String> p = new ArrayList<>(path);
            p.add(name);
            v.path = List.copyOf(p);
            v.def = def;
            v.value = def;
            v.check = check;
            String lines = comment == null ? "" : comment + "\n";
            v.comment = lines + "Default: " + (def instanceof Enum<?> e ? e.name() : def)
                    + (rule == null ? "" : "\n" + rule);
            comment = null;
            values.add(v);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    public static class ConfigValue<T> {
        private List<String> path;
        private String comment;
        private T def;
        private T value;
        private Function<Object, T> check;

        public T get() {
            return value;
        }

        private void read(Object raw) {
            T v = raw == null ? null : check.apply(raw);
            value = v == null ? def : v;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
    }
}
