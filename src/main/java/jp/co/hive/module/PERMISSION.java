package jp.co.hive.module;

/** The outcome of a notice popup. */
public enum PERMISSION {
    HIVE_SUCCESS(0),
    HIVE_FAIL(1);

    private final int value;

    PERMISSION(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
