/*
 * Wraps the platform's optional extra features, reached through the shared `expand` instance.
 * Server lists, goods lists and notices are fetched by async POST to `HpURL` endpoints, with the
 * access token taken from `HonorApi`'s user info. Before the caller sees a goods list, each item
 * is given a local price and currency through one `HonorSDK.api().expand` bridge call per item.
 * Force update, dynamic update and OBB operations are not done here; they are handed to whatever
 * nodes `NodeInstaller` loads for the matching interface.
 */
package com.dorbebex.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.platform.data.HpURL;
import com.dorbebex.platform.entity.HpGoodsInfo;
import com.dorbebex.platform.entity.HpGoodsList;
import com.dorbebex.platform.entity.HpNoticeList;
import com.dorbebex.platform.entity.HpServerList;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetDynamic;
import com.dorbebex.platform.entity.ResultGetForce;
import com.dorbebex.platform.entity.ResultObbDownload;
import com.dorbebex.platform.entity.expand.BridgeExpand;
import com.dorbebex.platform.entity.expand.ParamsExpand;
import com.dorbebex.platform.entity.expand.ResultExpand;
import com.dorbebex.platform.impl.HpResponse;
import com.dorbebex.platform.impl.HpResponseHandler;
import com.dorbebex.platform.node.INodeDynamicUpdate;
import com.dorbebex.platform.node.INodeForceUpdate;
import com.dorbebex.platform.node.INodeObb;
import com.dorbebex.platform.utils.HpHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorExpand {
    /**
     * Function name sent in `ParamsExpand` so the bridge knows to look up a localized price for
     * one goods id.
     */
    public static final String GET_LOCAL_PRICE_AND_CURRENCY = "get_local_price_and_currency";

    /**
     * JSON keys shared by the bridge request (goods_id) and its answer (local_price,
     * local_currency).
     */
    public static final String KEY_GOODS_ID = "goods_id";
    public static final String KEY_LOCAL_PRICE = "local_price";
    public static final String KEY_LOCAL_CURRENCY = "local_currency";

    /**
     * Single instance behind the private constructor; callers get it from `HonorSDK.expand()`.
     */
    static HonorExpand expand = new HonorExpand();

    private HonorExpand() {
    }

    /**
     * 获取游戏服务器列表
     *
     * @param activity
     * @param callback
     */
    public void getServerList(final Activity activity, final Callback<HpServerList> callback) {
        ParameterMap<String> requestParams = new ParameterMap<>();
        // Needs a logged-in user: `getUserInfo()` is dereferenced with no null check, unlike
        // `getNoticeList`.
        requestParams.put("access_token", HonorApi.api.getUserInfo().getAccessToken());
        HpHttpUtils.getHttpClient().postAsync(HpURL.SERVER_LIST.url(), requestParams, new HpResponseHandler<HpServerList>() {
            @Override
            public void onFinish(HpResponse response, HpServerList result) {
                // The result is passed on whether or not the request succeeded, so the caller must
                // check it.
                callback.onFinish(result);
            }
        });
    }

    /**
     * 列表返回的数据仅有平台原始币种的金额，需要再经SDK进行币种转换：
     * 即，获取某国家对应的货币价格：api.get_local_price_and_currency(goodsId)
     * CP需要提供goods_id
     *
     * @param activity
     * @param queryServerId
     * @param category
     * @param currency
     * @param callback
     */
    public void getGoodsList(final Activity activity, String queryServerId,
                             final String category, final String currency, final Callback<HpGoodsList> callback) {
        ParameterMap<String> requestParams = new ParameterMap<>();
        requestParams.put("access_token", HonorApi.api.getUserInfo().getAccessToken());
        requestParams.put("server", queryServerId);
        requestParams.put("category", category);
        requestParams.put("currency", currency);
        HpHttpUtils.getHttpClient().postAsync(HpURL.GOODS_LIST.url(), requestParams, new HpResponseHandler<HpGoodsList>() {
            @Override
            public void onFinish(HpResponse response, HpGoodsList result) {
                // Local fields are filled in before the caller's callback runs; that callback
                // fires right after the bridge calls are issued, not after they answer.
                setLocalPriceAndCurrency(activity, result);
                callback.onFinish(result);
            }
        });
    }

    /**
     * Runs only on a successful list. It seeds each item's local currency and price from the
     * platform values, then asks the bridge for localized ones, item by item.
     */
    private void setLocalPriceAndCurrency(final Activity activity, final HpGoodsList result) {
        // A failed result is handed back untouched; its list is never read.
        if (!result.success()) {
            return;
        }

        final List<HpGoodsInfo> goodsList = result.getList();
        for (final HpGoodsInfo goodsInfo : goodsList) {
            // Defaults come first, so an item keeps its platform price and currency if the bridge
            // answer is missing, unparseable or empty.
            goodsInfo.setLocalCurrency(goodsInfo.getCurrency());
            goodsInfo.setLocalPrice(goodsInfo.getPrice());

            //本地货币
            final String goodsId = goodsInfo.getGoodsId();
            JSONObject params = new JSONObject();
            try {
                params.put(KEY_GOODS_ID, goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ParamsExpand paramsExpand = new ParamsExpand();
            paramsExpand.setFunctionName(GET_LOCAL_PRICE_AND_CURRENCY);
            paramsExpand.setParams(params);
            // Each goods item gets its own bridge request. The callback closes over that item's
            // `goodsInfo`, so each answer updates only the item that asked.
            BridgeExpand bridgeExpand = new BridgeExpand(paramsExpand, new Callback<ResultExpand>() {
                @Override
                public void onFinish(ResultExpand result) {
                    try {
                        // Bad JSON in the origin result is only printed; the item keeps the
                        // defaults set above.
                        JSONObject jsonObject = new JSONObject(result.getOriginResult());
                        // A missing or non-numeric local_price reads as 0. For example, an answer
                        // of {"local_currency":"EUR"} on an item priced 6.99 USD gives currency
                        // EUR and leaves the price at 6.99.
                        double localPrice = jsonObject.optDouble(KEY_LOCAL_PRICE, 0);
                        String localCurrency = jsonObject.optString(KEY_LOCAL_CURRENCY);

                        if (!TextUtils.isEmpty(localCurrency)) {
                            goodsInfo.setLocalCurrency(localCurrency);
                        }

                        // Zero counts as "no value", so a price of 0 can never be set through the
                        // bridge.
                        if (localPrice != 0) {
                            goodsInfo.setLocalPrice(localPrice);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            HonorSDK.api().expand(activity, bridgeExpand);
        }
    }

    public void getGoodsList(final Activity activity, String queryServerId,
                             final Callback<HpGoodsList> callback) {
        // Empty strings stand for "no filter" on category and currency.
        getGoodsList(activity, queryServerId, "", "", callback);
    }

    /**
     * 获取公告
     *
     * @param activity
     * @param callback
     */
    public void getNoticeList(final Activity activity, final Callback<HpNoticeList> callback) {
        // Sends null for server, type, language and country; the server decides what the defaults
        // mean.
        getNoticeList(activity, null, null, null, null, callback);
    }

    /**
     * @param activity
     * @param type     公告类型
     * @param callback
     */
    public void getNoticeList(final Activity activity, String queryServerId, String type, String lan,
                              String country, final Callback<HpNoticeList> callback) {
        ParameterMap<String> requestParams = new ParameterMap<>();
        HpUserInfo userInfo = HonorApi.api.getUserInfo();
        // Notices can be fetched before login; the token is left out when there is no user info.
        if (userInfo != null) {
            requestParams.put("access_token", userInfo.getAccessToken());
        }
        requestParams.put("type", type);
        requestParams.put("server", queryServerId);
        requestParams.put("lan", lan);
        requestParams.put("country", country);
        HpHttpUtils.getHttpClient().postAsync(HpURL.NOTICE_LIST.url(), requestParams, new HpResponseHandler<HpNoticeList>() {
            @Override
            public void onFinish(HpResponse response, HpNoticeList result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * 获取强制更新
     *
     * @param activity
     * @param callback
     */
    public void getForceUpdate(final Activity activity, final Callback<ResultGetForce> callback) {
        // `loadNodes` calls `iterator` with the loaded `INodeForceUpdate` nodes, and each one is
        // given the same activity and callback. The `channelNode` flag is ignored here and in the
        // other forwarding methods.
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeForceUpdate>() {
            @Override
            public void iterator(INodeForceUpdate node, boolean channelNode) {
                node.getForceUpdate(activity, callback);
            }
        });
    }

    /**
     * 强制更新下载
     *
     * @param activity
     * @param callback
     */
    public void downForceUpdate(final Activity activity, final Callback<ResultDownload> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeForceUpdate>() {
            @Override
            public void iterator(INodeForceUpdate node, boolean channelNode) {
                node.downForceUpdate(activity, callback);
            }
        });
    }

    /**
     * Passes the game resource directory through to each dynamic update node, which checks it for
     * a hot update.
     */
    public void getDynamicUpdate(final Activity activity, final String gameResDir, final Callback<ResultGetDynamic> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeDynamicUpdate>() {
            @Override
            public void iterator(INodeDynamicUpdate node, boolean channelNode) {
                node.getDynamicUpdate(activity, gameResDir, callback);
            }
        });
    }

    /**
     * 热更新包下载
     *
     * @param activity
     * @param callback
     */
    public void downDynamicUpdate(final Activity activity, final Callback<ResultDownload> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeDynamicUpdate>() {
            @Override
            public void iterator(INodeDynamicUpdate node, boolean channelNode) {
                node.downDynamicUpdate(activity, callback);
            }
        });
    }

    /**
     * 手动恢复
     *
     * @param activity
     */
    public void repairDynamicUpdate(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeDynamicUpdate>() {
            @Override
            public void iterator(INodeDynamicUpdate node, boolean channelNode) {
                node.repairDynamicUpdate(activity);
            }
        });
    }

    /**
     * 重新校验检查
     *
     * @param activity
     */
    public void reloadObb(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeObb>() {
            @Override
            public void iterator(INodeObb node, boolean channelNode) {
                node.reloadObb(activity);
            }
        });
    }

    /**
     * obb下载
     *
     * @param activity
     * @param callBack
     */
    public void downObbUpdate(final Activity activity, final Callback<ResultObbDownload> callBack) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeObb>() {
            @Override
            public void iterator(INodeObb node, boolean channelNode) {
                node.downObbUpdate(activity, callBack);
            }
        });
    }

    /**
     * 只取第一个obb节点的结果
     *
     * @param activity
     * @return
     */
    public boolean hasObbUpdate(final Activity activity) {
        // Uses the list-returning `loadNodes` overload so a value can be returned directly instead
        // of through a listener.
        ArrayList<INodeObb> nodeObbs = NodeInstaller.getInstaller().loadNodes(INodeObb.class);
        for (INodeObb nodeObb : nodeObbs) {
            // Returns on the first pass, so only the first OBB node is asked; any others are
            // ignored.
            return nodeObb.hasObbUpdate(activity);
        }
        // Reached only when no OBB node is loaded.
        return false;
    }

    public void continueUpdateObb(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeObb>() {
            @Override
            public void iterator(INodeObb node, boolean channelNode) {
                node.continueUpdateObb(activity);
            }
        });
    }
}
