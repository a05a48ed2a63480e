/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxocx;

/**
 * The object the host creates as "*VARIANT" (see the plug-in's run()).
 */
public class PvxVariant {
}
