/*
 * Merges public and non-public parameters into one form-encoded body and signs it with an MD5 of
 * the form string plus the configured secret.
 */
package com.dorbebex.platform.impl;

import com.dorbebex.common.net.IParamsEncode;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.platform.HpConfig;

public class HpParamsEncode implements IParamsEncode {

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public String encode(ParameterMap publicParams, ParameterMap noPublicParams) {

		ParameterMap finalParams = new ParameterMap();
		finalParams.putAll(publicParams);
		finalParams.putAll(noPublicParams);

		String secrete = HpConfig.getConfig().getSecrete();
		// The sign is computed before "sign" is added, so it never covers itself.
		String md5src = finalParams.toFormString(true) + secrete;
		finalParams.put("sign", EncryptUtil.md5(md5src));
		return finalParams.toFormString();
	}

}
