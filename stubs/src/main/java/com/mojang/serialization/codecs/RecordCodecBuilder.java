// Stand-in for DataFixerUpper: RecordCodecBuilder.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
}
