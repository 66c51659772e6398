package com.dorbebex.platform.node;

/**
 * 节点接口
 */
public interface INode {
}
