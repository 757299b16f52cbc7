// Stand-in for Minecraft's HolderSet: a set of registry holders, listed directly.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    Stream<Holder<T>> stream();

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return direct(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return new HolderSet<>() {
            @Override
            public boolean contains(Holder<T> holder) {
                return copy.contains(holder);
            }

            @Override
            public Stream<Holder<T>> stream() {
                return copy.stream();
            }
        };
    }
}
