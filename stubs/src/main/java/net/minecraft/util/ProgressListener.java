// Stand-in for Minecraft 1.21.1 (net.minecraft.util.ProgressListener): receives progress of a long task (saving).
package net.minecraft.util;

public interface ProgressListener {
}
