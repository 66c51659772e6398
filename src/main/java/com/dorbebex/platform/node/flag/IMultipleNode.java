package com.dorbebex.platform.node.flag;

import com.dorbebex.platform.node.INode;

/**
 * 多例节点，表示同功能的多个节点可以同时存在。如某个功能有多个节点为其提供功能，则可以被同时调用。
 */
public interface IMultipleNode extends INode {
}
