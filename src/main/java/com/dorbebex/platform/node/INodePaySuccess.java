/*
 * Multiple-node hook given the order after a payment succeeds, with a flag marking a first
 * payment.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodePaySuccess extends IMultipleNode {

    void nodePaySuccess(Activity activity, boolean firstPay, HpOrderInfo orderInfo);
}
