/*
 * Stand-in for the HTML5 runtime (io.dcloud): the runtime's manager handed to a feature's init.
 * The stand-in runtime has none to hand, so it passes null.
 */
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
