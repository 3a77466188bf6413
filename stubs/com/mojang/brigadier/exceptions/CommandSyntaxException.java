// Stand-in for Brigadier's CommandSyntaxException; Maven Central does not serve Brigadier.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
