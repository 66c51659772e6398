/*
 * Gives callers a typed result: getResponseObject shows the progress bar and builds an HpResponse
 * with a new T for it to fill, and onFinish later hides the bar and delivers both on the handler's
 * thread.
 */
package com.dorbebex.platform.impl;

import android.app.Activity;
import android.os.Handler;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.common.parser.GenericParser;
import com.dorbebex.common.view.ProgressBar;

public abstract class HpResponseHandler<T> extends ResponseHandler<HpResponse> {

	private Handler handler;
	private Activity activity;
	private T genericResult;

	public HpResponseHandler(Activity activity) {
		this.activity = activity;
		this.handler = new Handler(activity.getMainLooper());
	}

	/**
	 * With no Activity there is no progress bar, and the Handler binds to the constructing
	 * thread's Looper, so results return to that thread.
	 */
	public HpResponseHandler() {
		this.handler = new Handler();
	}

	@Override
	public void onFinish(final HpResponse result) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				hideBar();
				// When T is a Result, the response's success flag, message and code are copied
				// onto it before delivery.
				if (genericResult instanceof Result) {
					((Result) genericResult).success(result.success());
					((Result) genericResult).setMessage(result.getMessage());
					((Result) genericResult).setCode(result.getCode());
				}
				onFinish(result, genericResult);
			}
		});
	}

	public abstract void onFinish(HpResponse response, T result);

	@SuppressWarnings("unchecked")
	@Override
	public HpResponse getResponseObject() {
		showBar();
		HpResponse response = new HpResponse();

		Class<?> clazz = GenericParser.getClassGeneric(this.getClass());
		// If T cannot be instantiated the error is only printed and genericResult keeps its
		// previous value, null on first use.
		try {
			this.genericResult = (T) clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		response.onResponseCreate(genericResult);

		return response;
	}

	private void showBar() {
		if (activity != null) {
			ProgressBar.show(activity);
		}
	}

	private void hideBar() {
		if (activity != null) {
			ProgressBar.hide(activity);
		}
	}
}
