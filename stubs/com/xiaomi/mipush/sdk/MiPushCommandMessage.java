// Stand-in for Xiaomi's push SDK command result: the command, its result code, reason and arguments.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Keeps the values it is given; unlike the SDK's class, it has no getters, so only toString reads
 * them.
 */
public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
                + ", commandArguments=" + commandArguments + "}";
    }
}
