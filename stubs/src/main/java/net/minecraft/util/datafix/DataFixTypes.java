// Stand-in for Minecraft's DataFixTypes: the kind of saved data to upgrade (no upgrades happen here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
