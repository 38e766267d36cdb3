// Stand-in for DataFixerUpper: RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** One field of a record codec; the fields are grouped into products and applied to a constructor. */
public class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(List.of(a));
        }
    }

    public interface F3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    /** The fields so far, in order. */
    private abstract static class Product<O> {
        final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        List<RecordCodecBuilder<O, ?>> with(RecordCodecBuilder<O, ?> next) {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(fields);
            all.add(next);
            return all;
        }

        @SuppressWarnings("unchecked")
        <T> T read(int i, JsonObject json) {
            return (T) fields.get(i).field.decode(json);
        }
    }

    public static final class P1<O, A> extends Product<O> {
        P1(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public <B> P2<O, A, B> and(RecordCodecBuilder<O, B> b) {
            return new P2<>(with(b));
        }
    }

    public static final class P2<O, A, B> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public <C> P3<O, A, B, C> and(RecordCodecBuilder<O, C> c) {
            return new P3<>(with(c));
        }
    }

    public static final class P3<O, A, B, C> extends Product<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * Only three-field groups can be applied here; DataFixerUpper's P1 and P2 have apply too,
         * and its groups reach sixteen fields.
         */
        public Codec<O> apply(Instance<O> instance, F3<A, B, C, O> constructor) {
            return json -> {
                JsonObject o = json.getAsJsonObject();
                // A missing or bad field throws here, where DataFixerUpper's codec returns an
                // error DataResult.
                return constructor.apply(read(0, o), read(1, o), read(2, o));
            };
        }
    }
}
