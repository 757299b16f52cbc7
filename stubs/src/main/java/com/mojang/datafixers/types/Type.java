// Stand-in for DataFixerUpper's Type: a data-fixer type marker (always passed as null here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
