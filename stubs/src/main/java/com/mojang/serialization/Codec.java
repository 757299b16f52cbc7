// Stand-in for Codec: encodes a value into any DynamicOps form and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** Builds a codec from an encoder and a decoder of the whole value. */
    static <A> Codec<A> of(Encode<A> encoder, Decode<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }

    /** The encoding half given to {@link #of}. */
    interface Encode<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops);
    }

    /** The decoding half given to {@link #of}. */
    interface Decode<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, (A) a));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Encodes with the first codec; decodes with the first, or else the second. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops) {
                return primary.encodeStart(ops, input);
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                DataResult<A> first = primary.parse(ops, input);
                return first.isSuccess() ? first : alternative.parse(ops, input).map(a -> (A) a);
            }
        });
    }

    Codec<String> STRING = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops) {
            return DataResult.success(ops.createString(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });

    Codec<Integer> INT = Numbers.of(Number::intValue);
    Codec<Long> LONG = Numbers.of(Number::longValue);

    /** An int codec that fails, both ways, on a value outside [min, max]. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    /** Keeps the value in whatever form it came, as a Dynamic over its own ops. */
    Codec<Dynamic<?>> PASSTHROUGH = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops) {
            return DataResult.success(input.convert(ops).getValue());
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<Dynamic<?>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }
    });

    /** Builds the number codecs above. */
    final class Numbers {
        private Numbers() {
        }

        /** The ops keep the boxed type: an Integer becomes an int tag, a Long a long tag. */
        static <N extends Number> Codec<N> of(Function<Number, N> narrow) {
            return Codec.of(new Encode<>() {
                @Override
                public <T> DataResult<T> encode(N input, DynamicOps<T> ops) {
                    return DataResult.success(ops.createNumeric(input));
                }
            }, new Decode<>() {
                @Override
                public <T> DataResult<N> decode(DynamicOps<T> ops, T input) {
                    return ops.getNumberValue(input).map(narrow);
                }
            });
        }
    }
}
