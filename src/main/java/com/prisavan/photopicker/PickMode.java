package com.prisavan.photopicker;

/**
 * How many photos the picker lets the user choose: SINGLE one, MULTI up to the maximum count.
 * toString gives the mode number the picker intent stores ("0" single, "1" multi).
 */
public enum PickMode {
    SINGLE(0),
    MULTI(1);

    private final int value;

    PickMode(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
