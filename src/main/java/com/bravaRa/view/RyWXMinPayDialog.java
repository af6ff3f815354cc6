/*
 * Hands a server payment response to the Ipaynow plugin as soon as the dialog is built, then turns
 * the plugin's result into a platform callback and an optional report. The constructor initialises
 * the plugin singleton and its default loading view, applies a style looked up by name, and passes
 * the raw response to toWXMinpay. toWXMinpay reads the order id and the nested payment string and
 * starts the payment with this dialog as the result receiver. onIpaynowTransResult later dismisses
 * the dialog, logs a status line, notifies tgPlatFormListener, and may send a report built from
 * payInfo and the stored orderId.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.soldano.report.ReportData;
import com.bravaRa.view.com.RyComDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RyWXMinPayDialog extends RyComDialog implements ReceivePayResult {
	private Context mContext;

	private HashMap<String, String> reqParams = new HashMap<String, String>();
	private IpaynowPlugin mIpaynowplugin;
	private IpaynowLoading mLoadingDialog;
	/**
	 * Filled from the response's top-level "orderID" (empty when absent, since optString is used)
	 * and read again when the payment report is sent.
	 */
	private String orderId = "";
	private  HashMap<String, String> payInfo;
	private TgPlatFormListener tgPlatFormListener;


	public RyWXMinPayDialog(Context context, HashMap<String, String> payInfo,
							String result, TgPlatFormListener tgPlatFormListener) {
		super(context);
		this.payInfo=payInfo;
		this.tgPlatFormListener = tgPlatFormListener;
		this.mContext = context;
		mIpaynowplugin = IpaynowPlugin.getInstance()
				.init(mContext);
		mIpaynowplugin.unCkeckEnvironment();
		// The plugin must be initialised before its default loading view is taken, because
		// toWXMinpay installs that view as the custom loading.
		mLoadingDialog = mIpaynowplugin.getDefaultLoading();
		
		getContext()
		.setTheme(
				OutilTool.getIdByName(
						"ry_min_pay",
						"style",
						context.getPackageName(),
						context));
		
		// Payment starts inside the constructor, so a parse failure dismisses the dialog and calls
		// the listener before the caller ever shows it.
		toWXMinpay(result);
	}

	@SuppressWarnings("deprecation")
	private void toWXMinpay(String result) {

		try {
			// Expected shape is {"orderID":..., "data":{"res":{"data":"<payment string>"}}}; a
			// missing data, res or inner data throws and lands in the catch below, while a missing
			// orderID only leaves it empty.
			JSONObject jsonObject = new JSONObject(result);
			orderId = jsonObject.optString("orderID");
			JSONObject dataObject = new JSONObject(result).getJSONObject("data");
			JSONObject resObject =dataObject.getJSONObject("res");
			String data = resObject.getString("data");
			BaseZHwanCore.sendLog("目标"+data);
			String mhtReserved = reqParams.get("mhtReserved");
			// Only a non-empty mhtReserved taken from reqParams that appears in the payment string
			// is replaced by its URL-encoded form; the single-argument encode used here is
			// deprecated, hence the suppression above.
			if(!TextUtils.isEmpty(mhtReserved)&&data.contains(mhtReserved)){
				data = data.replace(mhtReserved, URLEncoder.encode(mhtReserved));
			}
			// The result arrives asynchronously through onIpaynowTransResult, because this dialog
			// is registered as the receiver.
			mIpaynowplugin.setMiniProgramEnv(0)
					.setCustomLoading(mLoadingDialog)
					.setCallResultReceiver(this).pay(data);

		} catch (Exception e) {
			dismiss();
			e.printStackTrace();
			BaseZHwanCore.sendLog("发生异常"+e.getMessage()+e.getLocalizedMessage());
			Toast.makeText(mContext, "支付出错，请重试!", Toast.LENGTH_LONG).show();
			// Any parse or plugin error reports code 2, the same code every non-success result
			// gets below.
			tgPlatFormListener.payCallback(2, new Bundle());
		}
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		dismiss();

		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String respMsg = responseParams.respMsg;
		StringBuilder msg = new StringBuilder();
		// payStatus only selects the log text: "00" gives 0, "02" 1, "01" 2, "03" 3, anything else
		// -1; a null respCode would throw in the switch.
		int payStatus=0;
		switch (respCode) {
		case "00":// 成功
			payStatus=0;
			break;
		case "02":// 取消
			payStatus=1;
			break;
		case "01":// 失败
			payStatus=2;
			break;
		case "03":
			payStatus=3;
			break;
		default:
			payStatus=-1;
			break;
		}
		switch (payStatus) {
		case 0:
			msg.append("交易状态:成功");
			break;
		case 1:
			msg.append("交易状态:取消");
			break;
		case 2:
			msg.append("交易状态:失败").append("\n").append("错误码:")
					.append(errorCode).append("原因:").append(respMsg);
			break;
		case 3:
			msg.append("交易状态:未知").append("\n").append("原因:").append(respMsg);
			break;
		default:
			msg.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(respMsg);
			break;
		}
		BaseZHwanCore.sendLog(msg.toString());
		// Only "00" reports 1; cancel, failure and unknown all report 2, so respCode "02" logs a
		// cancel yet the listener sees 2.
		tgPlatFormListener.payCallback(respCode.equals("00") ? 1 : 2, new Bundle());
		// The report is sent only when the config property isReport is exactly "1", and always
		// after the listener has been called.
		if ("1".equals(OutilTool.readProperties(mContext, OutilString.CONFIG_FILE).getProperty("isReport"))){
			new ReportData().sendReportPay(mContext, payInfo,"微信小程序-现在",orderId);
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();

	}
}
