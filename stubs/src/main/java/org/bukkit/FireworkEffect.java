// Stand-in for Bukkit's FireworkEffect: its colours, made by a builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps only colours, with no type, flicker, trail or fade colours as in Bukkit's FireworkEffect.
 */
public final class FireworkEffect {
    private final List<Color> colors;

    private FireworkEffect(List<Color> colors) {
        this.colors = List.copyOf(colors);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Color> getColors() {
        return colors;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect f && f.colors.equals(colors);
    }

    @Override
    public int hashCode() {
        return colors.hashCode();
    }

    @Override
    public String toString() {
        return "FireworkEffect" + colors;
    }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();

        public Builder withColor(Color... colors) {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(colors);
        }
    }
}
