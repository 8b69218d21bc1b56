// Stand-in for DataFixerUpper (com.mojang.serialization.DynamicOps): marker for a data format (NbtOps); no generic operations are called.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
