/*
 * The type of MainActivity.COMPANION, which callers read to make sure MainActivity's statics are
 * set up; it holds nothing.
 */
package app.ui2;

public final class MainActivityCompanion {
}
