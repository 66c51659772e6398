/*
 * Multiple-node payment hook; each implementation gets the activity and a Bridge mapping an
 * HpOrderInfo input to an HpPaymentInfo output.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.entity.HpPaymentInfo;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodePay extends IMultipleNode {

    void nodePay(Activity activity, Bridge<HpOrderInfo, HpPaymentInfo> bridge);
}
