// Stand-in for Brigadier (com.mojang.brigadier.Message): a text message of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
