/*
 * Names a reserved function and holds its arguments as an org.json JSONObject. Both fields start
 * null until set, and nothing here checks them.
 */
package com.dorbebex.platform.entity.expand;

import org.json.JSONObject;

/**
 * 针对各个公司预留的接口方法名及其调用所需的参数
 */
public class ParamsExpand {

    private String functionName;//各个公司分支自行定义的函数名
    private JSONObject params;//各个公司分支自行定义的函数调用所需的参数

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * Stores the reference it is given, so later changes to that JSONObject show up here.
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }
}
