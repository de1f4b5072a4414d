package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Stand-in for NeoForge's ModConfigSpec: boolean options with a default and a comment, read from a
 * TOML file with night-config.
 */
public final class ModConfigSpec {

    private final List<BooleanValue> values = new ArrayList<>();

    private ModConfigSpec() {
    }

    /**
     * Reads the file into the values. An option missing from the file, or a missing file, is
     * written first with its default and comment.
     */
    public void load(Path file) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            config.load();
            boolean changed = false;
            for (BooleanValue value : values) {
                if (!config.contains(value.path)) {
                    config.set(value.path, value.defaultValue);
                    config.setComment(value.path, value.comment);
                    changed = true;
                }
            }
            if (changed) {
                config.save();
            }
            values.forEach(value -> value.value = config.get(value.path));
        }
    }

    public static final class Builder {

        private final ModConfigSpec spec = new ModConfigSpec();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment);
            comment = null;
            spec.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static final class BooleanValue {

        private final String path;
        private final boolean defaultValue;
        private final String comment;
        private Boolean value;

        private BooleanValue(String path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** Null until the file has been loaded. */
        public Boolean get() {
            return value;
        }
    }
}
