/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.prinora.hk.monitor.audio;

public class PluginCall {

}
