// Stand-in for the Getui push SDK's load check holder (com.igexin, not served): a class whose loading tells
// BasicCheck the push SDK's classes are present. It holds the SDK's name.
package com.igexin.push.check;

public final class CheckHolder {
    public static final String value = "getui-push";

    private CheckHolder() {
    }
}
