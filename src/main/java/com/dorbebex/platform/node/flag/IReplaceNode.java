package com.dorbebex.platform.node.flag;

import com.dorbebex.platform.node.INode;

/**
 * 替换节点，表示该节点始终只保存后入的，如果有多个替换节点，则只有最后注册的替换节点的方法能被调用。
 */
public interface IReplaceNode extends INode {
}
