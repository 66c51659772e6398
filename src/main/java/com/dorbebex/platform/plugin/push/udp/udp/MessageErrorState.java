/*
 * Declares an empty class with no fields or methods.
 */
package com.dorbebex.platform.plugin.push.udp.udp;

public class MessageErrorState {
}
