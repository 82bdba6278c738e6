/*
 * Declares four compile-time int constants under single-letter names, with no other members.
 */
package e;

public final class StringResIds {
   public static final int a = 2131952006;
   public static final int b = 2131952064;
   public static final int c = 2131952076;
   public static final int d = 2131952077;
}
