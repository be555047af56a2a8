package com.daldavel.module;

/**
 * The result of a module call. The no-argument form means success; completion handlers get null
 * on success.
 */
public class C2SModuleError {

    public enum Code {
        Success,
        InvalidJsonFormat,
        InvalidArg,
        FailOperation,
        Broken,
        OperationPending
    }

    private final String message;
    private final Code code;

    public C2SModuleError() {
        this(null, Code.Success);
    }

    public C2SModuleError(String message, Code code) {
        this.message = message;
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message == null ? code.toString() : code + ": " + message;
    }
}
