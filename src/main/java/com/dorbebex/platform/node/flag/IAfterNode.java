package com.dorbebex.platform.node.flag;

import com.dorbebex.platform.node.INode;

/**
 * 后续节点，表示在其它节点的方法被调用后，本节点的方法才被会调用。如果某功能节点没有后续节点，则该功能节点的方法被调用。
 */
public interface IAfterNode extends INode {
}
