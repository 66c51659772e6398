package com.dorbebex.platform.node.flag;

import com.dorbebex.platform.node.INode;

/**
 * 前续节点，表示在其它节点的方法被调用前，先调用本节点的方法，如果有多个前续节点，则按注册顺序依次调用前续节点。前续节点的异步处理只允许在发出回调前由某功能节点执行本节点的方法，不允许同步等待某功能节点的方法的回调。
 */
public interface IBeforeNode extends INode {
}
