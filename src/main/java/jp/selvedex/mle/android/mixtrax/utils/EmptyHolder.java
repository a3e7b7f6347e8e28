/*
 * Declares a class with no fields or methods; it has only the implicit no-argument constructor.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class EmptyHolder {
}
