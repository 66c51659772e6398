/*
 * Receives nodes for registration, either plainly or at a given position.
 */
package com.dorbebex.platform.node;

public interface INodeRegister {

    void registerNode(INode node);

    void registerNode(INode node, int position);
}
