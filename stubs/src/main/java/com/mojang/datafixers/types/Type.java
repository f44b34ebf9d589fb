// Stand-in for DataFixerUpper's Type: only passed as null when a block entity type is built.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
