// Stand-in for DataFixerUpper's Codec: turns a value into its CompoundTag form and back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    CompoundTag encode(A value);

    A decode(CompoundTag tag);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public CompoundTag encode(S value) { return base.encode(from.apply(value)); }

            @Override
            public S decode(CompoundTag tag) { return to.apply(base.decode(tag)); }
        };
    }
}
