// Stand-in for Minecraft 1.21.1 (net.minecraft.util.datafix.DataFixTypes): the kinds of saved data; no upgrading is done.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
