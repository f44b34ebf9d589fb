// Stand-in for Brigadier's CommandSyntaxException: a command line that can't be run, with the message shown to the source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier has no String constructor.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
