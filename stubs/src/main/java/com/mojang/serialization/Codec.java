// Stand-in for DataFixerUpper: Codec.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/** Decodes a value from JSON (the stand-in's only data form); bad data throws JsonParseException. */
public interface Codec<A> {
    Codec<Float> FLOAT = JsonElement::getAsFloat;

    A decode(JsonElement json);

    default Codec<List<A>> listOf() {
        return json -> {
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                out.add(decode(e));
            }
            return List.copyOf(out);
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
