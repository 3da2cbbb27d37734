/*
 * Shows the payment-method picker for one purchase and hands the chosen method to a pay class
 * loaded by reflection. onCreate reads the PayParams extra, fills in the price, hides every method
 * button and wires the click handlers. It then builds the method list either from a
 * comma-separated "payTypeStr" extra or from the server's getPayList reply. Each listed code is
 * looked up in allPayTypePackage, its class is instantiated with this activity, and it is stored
 * in pays with its radio button made visible. The pay button or a single available method calls
 * startPay, and the ThirdPay callbacks or payCancel end the activity.
 */
package com.ck.sdk.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.IPay;
import com.ck.sdk.PayParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.pay.utils.ResourceUtils;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择界面
 * 
 */
public class CKPayActivity extends Activity implements ThirdPay.Callback {
	private static final String TAG = CKPayActivity.class.getSimpleName();
	/**
	 * Static table from numeric pay type code to the fully qualified class that implements it;
	 * initPays only accepts codes that appear here, and every key also has a button in
	 * payTypeRadioButtons.
	 */
	private static HashMap<Integer, String> allPayTypePackage = new HashMap<Integer, String>();
	static { // 支付类型对应的支付类名
		allPayTypePackage
				.put(121, "com.ck.sdk.WeiXinPay");// 微信官方
		allPayTypePackage.put(122, "com.ck.sdk.AlipayPay");// 阿里官方
		allPayTypePackage.put(124, "com.ck.sdk.UPMPPay");// 银联官方

		allPayTypePackage.put(126,
				"com.ck.sdk.IapppayWXPay");

		allPayTypePackage.put(127,
				"com.ck.sdk.EasyPayWXPay");

		allPayTypePackage.put(128,
				"com.ck.sdk.ZXWFTPay");

		allPayTypePackage.put(130,
				"com.ck.sdk.EasyPayWeiXinPay");

		allPayTypePackage.put(129,
				"com.ck.sdk.EasyPayAliPay");

		allPayTypePackage
				.put(131, "com.ck.sdk.HaiLanPay");

		allPayTypePackage.put(132,
				"com.ck.sdk.MyCardPay");
		
		allPayTypePackage.put(133,
				"com.ck.sdk.YouLuoPay");

	}
	/**
	 * Holds this activity; it is the Context for resource lookups and toasts and the Activity
	 * passed to pay class constructors.
	 */
	private Context context;
	private ImageView ckpay_game_previous;// 返回按钮
	private TextView ckpay_game_product_name;// 商品名
	private TextView ckpay_game_product_amount;// 需要付款总数
	private TextView ckpay_game_actually_paid;// 实际付款总数
	private Button ckpay_game_pay_btn;// 确认支付
	private RadioGroup ckpay_game_pay_rg;
	private RadioButton ckpay_game_pay_wx_rb;
	private RadioButton ckpay_game_pay_wft_wx_rb;
	private RadioButton ckpay_game_pay_ali_rb;
	private RadioButton ckpay_game_pay_yinlian_rb;
	private RadioButton ckpay_game_pay_iappay_rb;
	private RadioButton ckpay_game_pay_easypay_rb;
	private RadioButton ckpay_game_pay_zx_wft_rb;
	private RadioButton ckpay_game_pay_easypay_weixin_rb;
	private RadioButton ckpay_game_pay_easypay_alipay_rb;
	private RadioButton ckpay_game_pay_hailan_wxh5_rb;
	private RadioButton ckpay_game_pay_mycard_rb;
	private RadioButton ckpay_game_pay_youlou_wxh5_rb;
	private PayParams payParams;
	/**
	 * Set only by the radio group listener, and it stays -1 until a button is checked, either by
	 * the user or by initPays pre-checking one.
	 */
	private int payType = -1; // payType默认为-1，未选中状态
	/**
	 * 经过初始化后，总共可触发支付的方式，支付类型对应已创建的IPay对象
	 */
	private HashMap<Integer, IPay> pays = new HashMap<Integer, IPay>();
	/**
	 * Filled in initView with the same codes as allPayTypePackage, so initPays can find the button
	 * to show for each loaded pay class.
	 */
	private HashMap<Integer, RadioButton> payTypeRadioButtons = new HashMap<Integer, RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtils.getLayoutId(context,
				"ckpay_game_pay_activity"));
		GameState.gameLastState = "pay";
		if (getIntent().hasExtra("payParams")) {
			payParams = (PayParams) getIntent().getSerializableExtra(
					"payParams");
		}

		// payParams is read here and in initView, so the "payParams" extra has to be present for
		// the screen to build.
		LogUtil.iT("payParams", payParams.toString());

		// Views must be bound before hideView and initEvent touch them, and all buttons are hidden
		// before initPays reveals only the loaded ones.
		initView();
		hideView();
		initEvent();

		// A supplied payTypeStr skips the network request; otherwise the list arrives
		// asynchronously and the screen stays without visible methods until then.
		if (getIntent().hasExtra("payTypeStr")) {
			String payTypeStr = (String) getIntent().getSerializableExtra(
					"payTypeStr");
			initPays(payTypeStr);
		} else {
			initHttp();
		}

	}

	private void initView() {
		ckpay_game_previous = (ImageView) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_previous"));
		ckpay_game_product_name = (TextView) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_product_name"));
		ckpay_game_product_amount = (TextView) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_product_amount"));
		ckpay_game_actually_paid = (TextView) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_actually_paid"));
		ckpay_game_pay_btn = (Button) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_pay_btn"));
		ckpay_game_pay_rg = (RadioGroup) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_pay_rg"));
		ckpay_game_pay_wx_rb = (RadioButton) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_pay_wx_rb"));
		ckpay_game_pay_wft_wx_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_wft_wx_rb"));
		ckpay_game_pay_ali_rb = (RadioButton) findViewById(ResourceUtils.getId(
				this.context, "ckpay_game_pay_ali_rb"));

		ckpay_game_pay_yinlian_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_yinlian_rb"));
		ckpay_game_pay_iappay_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_iappay_rb"));

		ckpay_game_pay_easypay_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_easypay_rb"));

		ckpay_game_pay_zx_wft_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_zx_wft_rb"));

		ckpay_game_pay_easypay_weixin_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_easypay_weixin_rb"));

		ckpay_game_pay_easypay_alipay_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_easypay_alipay_rb"));
		ckpay_game_pay_hailan_wxh5_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_hailan_wxh5_rb"));
		ckpay_game_pay_mycard_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_mycard_rb"));
		ckpay_game_pay_youlou_wxh5_rb = (RadioButton) findViewById(ResourceUtils
				.getId(this.context, "ckpay_game_pay_youlou_wxh5_rb"));

		payTypeRadioButtons.put(121,
				ckpay_game_pay_wx_rb);
		payTypeRadioButtons.put(122,
				ckpay_game_pay_ali_rb);
		payTypeRadioButtons.put(124,
				ckpay_game_pay_yinlian_rb);
		payTypeRadioButtons.put(126,
				ckpay_game_pay_iappay_rb);
		payTypeRadioButtons.put(127,
				ckpay_game_pay_easypay_rb);
		payTypeRadioButtons.put(128,
				ckpay_game_pay_zx_wft_rb);
		payTypeRadioButtons.put(130,
				ckpay_game_pay_easypay_weixin_rb);
		payTypeRadioButtons.put(129,
				ckpay_game_pay_easypay_alipay_rb);
		payTypeRadioButtons.put(131,
				ckpay_game_pay_hailan_wxh5_rb);
		payTypeRadioButtons.put(132,
				ckpay_game_pay_mycard_rb);
		
		payTypeRadioButtons.put(133,
				ckpay_game_pay_youlou_wxh5_rb);
		LogUtil.iT("payParams.getPrice()", payParams.getPrice());
		// Price is treated as hundredths of a yuan, e.g. 600 becomes 600 / 100.0 = 6.0 and is
		// displayed as "6.0 元".
		String money = String.valueOf(payParams.getPrice() / 100.0);
		ckpay_game_product_name.setText(payParams.getProductName());
		ckpay_game_product_amount.setText(money + " 元");
		ckpay_game_actually_paid.setText(money + " 元");

	}

	private void hideView() {
		ckpay_game_pay_wx_rb.setVisibility(View.GONE);
		ckpay_game_pay_wft_wx_rb.setVisibility(View.GONE);
		ckpay_game_pay_ali_rb.setVisibility(View.GONE);
		ckpay_game_pay_yinlian_rb.setVisibility(View.GONE);
		ckpay_game_pay_iappay_rb.setVisibility(View.GONE);
		ckpay_game_pay_easypay_rb.setVisibility(View.GONE);
		ckpay_game_pay_zx_wft_rb.setVisibility(View.GONE);
		ckpay_game_pay_easypay_weixin_rb.setVisibility(View.GONE);
		ckpay_game_pay_easypay_alipay_rb.setVisibility(View.GONE);
		ckpay_game_pay_hailan_wxh5_rb.setVisibility(View.GONE);
		ckpay_game_pay_mycard_rb.setVisibility(View.GONE);
		ckpay_game_pay_youlou_wxh5_rb.setVisibility(View.GONE);
	}

	private void initEvent() {
		ckpay_game_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payCancel();
			}
		});
		ckpay_game_pay_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Translates the checked view id back into a pay type code; an id matching none of
				// the branches leaves payType unchanged.
				if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_wx_rb")) {
					payType = 121;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_wft_wx_rb")) {
					payType = 125;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_ali_rb")) {
					payType = 122;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_yinlian_rb")) {
					payType = 124;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_iappay_rb")) {
					payType = 126;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_easypay_rb")) {
					payType = 127;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_zx_wft_rb")) {
					payType = 128;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_easypay_weixin_rb")) {
					payType = 130;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_easypay_alipay_rb")) {
					payType = 129;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_hailan_wxh5_rb")) {
					payType = 131;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_mycard_rb")) {
					payType = 132;
				} else if (checkedId == ResourceUtils.getId(context,"ckpay_game_pay_youlou_wxh5_rb")) {
					payType = 133;
				} 
			}
		});
		ckpay_game_pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.iT(TAG, payType);
				LogUtil.iT(TAG, "pays.size()=" + pays.size());
				LogUtil.iT("", pays.get(payType));
				IPay pay = null;
				// Three outcomes: nothing checked, a code with no loaded pay object (its class was
				// missing or failed to construct), or a usable pay object.
				if (payType == -1) {// 未选中支付方式，提示
					Toast.makeText(context, "未选择支付方式", Toast.LENGTH_SHORT)
							.show();
				} else if ((pay = pays.get(payType)) == null) {// 获取对应支付为空，提示
					Toast.makeText(context, "当前支付方式不可用", Toast.LENGTH_SHORT)
							.show();
				} else {// 开始支付
					/* 防连点 */
					ckpay_game_pay_btn.setClickable(false);
					// Re-enables the button after 1000 ms so quick repeated taps do not start
					// several payments for one order.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							ckpay_game_pay_btn.setClickable(true);
						}
					}, 1000);
					startPay(pay);
				}

			}
		});

	}

	// 用http请求检查该游戏下配置的支付方式列表
	private void initHttp() {
		// Expects a reply shaped like {"resultCode":0,"data":{"payType":"121,122"}}; any other
		// resultCode or a missing field only shows a toast and leaves the list empty.
		String url = CKSDK.getInstance().getOLHost() + "/ck/online/init/getPayList";
		RequestBean requestBean = new RequestBean();
		requestBean.setApiUrl(url);
		// Built with the SDK's context, so mContext in the callback refers to that context rather
		// than this activity.
		new HttpAsyncTask<JSONObject>(CKSDK.getInstance().getContext()) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result is reported as a network error.
				if (result == null) {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						int resultcode = result.getInt("resultCode");
						if (resultcode == 0) {
							String payType = result.getJSONObject("data")
									.getString("payType");
							initPays(payType);
						} else {
							Toast.makeText(mContext, "获取支付列表失败", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "获取支付列表失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute(requestBean);
	}

	/**
	 * 根据payTypeStr,组建pays，使pays中存放跟payType对应的obj，且显示出对应的支付方式
	 * 
	 * @param payTypeStr
	 */
	private void initPays(String payTypeStr) {
		if (!TextUtils.isEmpty(payTypeStr)) {
			// Each entry must parse as an integer; a non-numeric entry makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			String[] payTypes = payTypeStr.split(",");
			for (String type : payTypes) {
				Integer payType = Integer.valueOf(type);
				LogUtil.iT(TAG, "payType" + payType);
				// 判断对应的支付类名是否为空
				if (!TextUtils.isEmpty(allPayTypePackage.get(payType))) {
					// Codes without a class name are logged and skipped, e.g. "121,999" only tries
					// 121.
					addIPay(payType, allPayTypePackage.get(payType));
				} else {
					LogUtil.iT(TAG, "payType=没有配置对应的支付类名");
				}
			}
			int payCount = 0;
			int type=0;
			// Iteration follows HashMap order, so the pre-checked button is the first key the map
			// yields, not necessarily the first code in the string. Checking it fires the radio
			// listener, which sets payType.
			for (Map.Entry<Integer, IPay> entry : pays.entrySet()) {
				type = entry.getKey();
				System.out.println("Key = " + entry.getKey() + ", Value = "
						+ entry.getValue());
				payTypeRadioButtons.get(type).setVisibility(View.VISIBLE);
				if (payCount == 0) {
					payTypeRadioButtons.get(type).setChecked(true);
				}
				payCount++;
			}
			// 只有一种支付方式时直接发起支付
			if (payCount == 1) {
				// With exactly one method, type still holds that single key from the loop, and
				// payment starts without waiting for the pay button.
				startPay(pays.get(type));
			}
		} else {
			LogUtil.iT(TAG, "支付列表为空");
		}
	}

	/**
	 * 开始支付
	 * 
	 * @param pay
	 */
	private void startPay(IPay pay) {
		((ThirdPay) pay).pay(payParams, this);
		// Order id is milliseconds times 1000 plus a random 0..999, e.g. 5 ms and 42 give "5042".
		// It is assigned after pay has been called and before payStart, so the start event carries
		// it.
		String orderId = System.currentTimeMillis() * 1000
				+ new Random().nextInt(1000) + "";
		payParams.setOrderID(orderId);
		CKAppEvents.getInstance().payStart(payParams);
	}

	/**
	 * 添加可用的支付到pays中，
	 * 
	 * @param payType
	 * @param payClassName
	 */
	private void addIPay(int payType, String payClassName) {
		// Only successfully created objects are stored, so a failed load leaves that code out of
		// pays and its button hidden.
		IPay iPay = initPay(payClassName);
		if (iPay != null) {
			pays.put(payType, iPay);
		}
	}

	/**
	 * 动态创建支付类对象，并初始化
	 * 
	 * @param payClassName
	 * @return ipay
	 */
	private IPay initPay(String payClassName) {
		IPay ipay = null;
		LogUtil.iT("payclassName", payClassName);

		try {
			Class<?> claPay = Class.forName(payClassName);
			// Pay classes need a public constructor taking a single Activity. startPay also casts
			// them to ThirdPay, so they must implement both IPay and ThirdPay.
			Constructor<?> conPay = claPay.getConstructor(Activity.class);
			ipay = (IPay) conPay.newInstance(context);
		} catch (ClassNotFoundException e) {
			LogUtil.iT("找不到类:", payClassName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		LogUtil.iT("ipay", ipay);
		return ipay;
	}

	@Override
	public void onPaySuccess() {
		LogUtil.iT("CKPayActivity", "CKPayActivity.onPaySuccess()");
		// Success closes the picker; failure below keeps it open so another method can be chosen.
		finish();
	}

	@Override
	public void onPayFailed() {
		LogUtil.iT("CKPayActivity", "CKPayActivity.onPayFailed()");
		Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.iT("CKPayActivity onActivityResult == ", String.valueOf(data));
		// Forwards results to the SDK singleton so pay SDKs launched from this activity can
		// receive their activity results.
		CKSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CKSDK.getInstance().onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key and the on-screen back arrow both end in payCancel, so cancellation is
		// reported the same way in both cases.
		payCancel();
	}

	private void payCancel() {
		// Resets the global state that onCreate set to "pay".
		GameState.gameLastState = "play";// 取消支付后，游戏状态转回play

		// Records the cancellation as a failed pay event, submits the "141" cancel event, and
		// reports code 11 to the game before closing.
		CKAppEvents.getInstance().payFail(null);
		SubmitExtraDataUtil.submitOrSaveData(null,
				EventType.TYPE_PAY_OL_CANCEL, "141", null,
				"ck取消支付", null);
		CKSDK.getInstance().onResult(11, "支付取消");
		finish();
	}
}
