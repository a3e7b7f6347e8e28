/*
 * Names three text lengths, SHORT, MIDDLE and FULL, with no attached values.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum TextLength {

    SHORT,

    MIDDLE,

    FULL,

}
