/*
 * Declares an empty final class with no members.
 */
package app.adapter;

public final class CourseConstants {
}
