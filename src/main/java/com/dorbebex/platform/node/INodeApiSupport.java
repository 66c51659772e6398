/*
 * Contract for a singleton-flagged node that answers whether it supports a given Api operation.
 */
package com.dorbebex.platform.node;

import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodeApiSupport extends ISingletonNode {

    boolean nodeSupportApi(Api api);
}
