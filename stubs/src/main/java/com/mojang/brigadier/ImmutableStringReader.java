// Stand-in for brigadier's ImmutableStringReader: read-only view of the command text and cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead();
}
