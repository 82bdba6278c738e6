/*
 * A class with no fields or methods, usable only as a bare object instance.
 */
package rtc.model;

public class EmptyHolder {
}
