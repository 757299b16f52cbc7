// Stand-in for brigadier's DoubleArgumentType: a double argument within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            String bound = result < minimum ? "must not be less than " + minimum : "must not be more than " + maximum;
            // Each failure gets a fresh exception type that carries only this text, unlike
            // brigadier, which throws its built-in doubleTooLow or doubleTooHigh type with the
            // value and bound as arguments.
            throw new SimpleCommandExceptionType(new LiteralMessage("Double " + bound + ", found " + result))
                    .createWithContext(reader);
        }
        return result;
    }
}
