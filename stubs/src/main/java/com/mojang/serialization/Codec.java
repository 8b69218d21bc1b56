// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): writes a value to and reads it from a data format.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
