/*
 * Contract for setting up nodes by registering them through the given INodeRegister.
 */
package com.dorbebex.platform.node;

public interface INodeManager {

    void initNode(INodeRegister register);
}
