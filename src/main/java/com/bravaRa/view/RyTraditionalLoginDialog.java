/*
 * Runs the traditional login dialog, which switches among three panels in one layout: account
 * login, account registration and phone SMS login. Checked input goes to RyLoginPresenter, and
 * device-bound accounts go to ZsPlatform token login instead. On creation it inflates the layout,
 * binds the views, picks the first panel from locally saved accounts and phones, and starts an
 * asynchronous lookup of accounts bound to the device. Presenter results arrive through the
 * RyLoginView callbacks: success saves credentials with SPUtils, strips the password, notifies the
 * real-name listener and closes the dialog, while failure shows a message and clears the shared
 * login token. The contract checkbox, password visibility and the auto-fill mark are each one
 * field shared by all three panels.
 */
package com.bravaRa.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyPhoneWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the dialog and the view of the presenter it creates, so it implements the
 * RyLoginView callbacks itself.
 */
public class RyTraditionalLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
  private TextView tvTitle;
  private View viewAccountRegister;
  private View viewAccountLogin;
  private View viewPhoneLogin;
  private LinearLayout llAccountLoginEdit, llPhoneLoginEdit;
  private Button btnGetSmsCode, btnPhoneLogin, btnAccountLogin, btnAccountRegister;
  private EditText etLoginAccount, etLoginPassword;
  private EditText etPhone, etSmsCode;
  private EditText etRegisterAccount, etRegisterPassword;
  private ImageView ivCustomerService, ivSelectAccount, ivLoginPwdCleartext, ivLoginContractCheckBox;
  private ImageView ivSelectPhone, ivPhoneContractCheckBox;
  private ImageView ivRegisterPwdCleartext, ivRegisterContractCheckBox;
  private TextView tvPhoneContract, tvLoginContract, tvRegisterContract;
  private TextView tvPhoneLoginViaLoginView, tvAuthLoginViaLoginView, tvAccountRegisterViaLoginView;
  private TextView tvPhoneLoginViaRegisterView, tvAuthLoginViaRegisterView, tvAccountLoginViaRegisterView;
  private TextView tvAccountLoginViaPhoneView, tvAuthLoginViaPhoneView, tvAccountRegisterViaPhoneView;
  private Context context;
  /**
   * Starts from the global BaseZHwanCore flag as read at construction. Phone login, account login
   * and registration all refuse to proceed while it is false.
   */
  private boolean isContractChecked = BaseZHwanCore.isContractChecked;
  /**
   * One flag drives both password fields and both eye icons. switchPwdShowingState flips it before
   * applying it, so the stored value is always the state currently on screen.
   */
  private boolean showPwdCleartext = false;
  /**
   * True while the login password field holds a stored or placeholder password rather than one the
   * user typed. While it is true, focusing the account field clears the password.
   */
  private boolean isPwdAutoFillIn = false;
  /**
   * Saved account and password pairs from SPUtils. Loaded in initViewListener, and extended in
   * place with device accounts when the account picker is opened.
   */
  List<UserInfoBean> accountList;
  /**
   * Saved phone numbers. Reloaded each time the phone panel is shown, and checked by the
   * device-account callback to decide whether to switch panels.
   */
  List<UserInfoBean> phoneList;
  /**
   * Accounts returned by the device lookup, each holding a token and the shared placeholder
   * password. It starts as an empty list, so code that reads it never meets null.
   */
  List<UserInfoBean> deviceAccountList = new ArrayList<>();
  private RyAccountWindow accountPopWindow;
  private RyPhoneWindow phonePopWindow;
  private RealNameSingleListener realNameSingleListener;
  private RequestManager rManager;
  private TgPlatFormListener loginListener;
  private InitBeanmayi init;
  private ZsPlatform zsPlatform;
  /**
   * Shared message dialog, created lazily by whichever path needs it first. Every message is shown
   * only when the dialog is not already showing.
   */
  private RyShowActionDialog actionDialog;
  /**
   * When false, the one-tap number-login links are hidden in all three panels.
   */
  private boolean allowPhoneAuthLogin;

  /**
   * Only stores collaborators, because views are not bound until onCreate, so nothing here may
   * touch the layout. type becomes loginType, which later selects callback code 1 or 2 and is
   * passed on to token login and the auth-login helper.
   */
  public RyTraditionalLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int type, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
    super(context);
    this.context = context;
    this.loginListener = loginListener;
    this.init = init;
    this.rManager = rManager;
    this.realNameSingleListener = realNameSingleListener;
    this.zsPlatform = zsPlatform;
    this.allowPhoneAuthLogin = allowPhoneAuthLogin;
    loginType = type;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initView must run before initViewListener, because the listeners and the choice of the first
    // panel use the fields bound there.
    super.onCreate(savedInstanceState);
    getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
    setContentView(View.inflate(context, OutilTool.getIdByName("ry_landport_login3_dialog", "layout", context.getPackageName(), context), null));
    initView();
    initViewListener();
  }

  @Override
  protected RyLoginPresenter createPresenter() {
    // Assigns the presenter field as well as returning it, because getSmsCode, phoneLogin,
    // accountLogin and accountRegister call presenter directly.
    return (presenter = new RyLoginPresenter(this));
  }

  @Override
  public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
    Log.e("zss", "注册成功");
    // An empty password means no password came back, so the phone and its token are saved.
    // Otherwise the account and password are added to the saved account list.
    String pwd = bundle.getString("password");
    if (TextUtils.isEmpty(pwd)) {
      SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
    } else {
      SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);
    }
    // The password is removed before the bundle leaves the dialog, so the real-name listener does
    // not receive it.
    bundle.remove("password");
    // loginType 1 reports code 1. Any other value, such as 0 or 2, reports code 2. Both branches
    // close the dialog.
    if (loginType == 1) {
      realNameSingleListener.onCallback_success(1, bundle);
      dismiss();
    } else {
      realNameSingleListener.onCallback_success(2, bundle);
      dismiss();
    }

  }

  @Override
  public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
    Log.e("zss", "登录成功");
    BaseZHwanCore.sendLog("登录成功");
    // Uses the same storage rule as registration: an empty password saves the phone and token,
    // otherwise the account and password are saved.
    String pwd = bundle.getString("password");
    if (TextUtils.isEmpty(pwd)) {
      SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
    } else {
      SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);
    }
    bundle.remove("password");
    // Same code choice as registration: 1 for loginType 1, otherwise 2, then the dialog closes.
    if (loginType == 1) {
      realNameSingleListener.onCallback_success(1, bundle);
      dismiss();
    } else {
      realNameSingleListener.onCallback_success(2, bundle);
      dismiss();
    }

  }

  @Override
  public void setOnfailture(int loginState, String msg) {
    // Login and registration failures are handled the same way. Any other state value is ignored
    // and leaves the dialog unchanged.
    if (RyLoginPresenter.login_fail == loginState) {
      if (actionDialog == null) {
        actionDialog = new RyShowActionDialog(context);
      }
      // If a message is already showing, the new one is dropped rather than replacing it. The
      // token reset below still runs.
      if (!actionDialog.isShowing()) {
        actionDialog.show();
        actionDialog.setActionText(msg);
        actionDialog.setCancelable(false);
      }
      // Clears the shared static login token and sets age to -1, so no token from this attempt
      // stays in the shared state.
      LoginInfomayi.zhognshangToken = "";
      LoginInfomayi.age = -1;
    } else if (RyLoginPresenter.register_fail == loginState) {
      if (actionDialog == null) {
        actionDialog = new RyShowActionDialog(context);
      }
      if (!actionDialog.isShowing()) {
        actionDialog.show();
        actionDialog.setActionText(msg);
        actionDialog.setCancelable(false);
      }
      LoginInfomayi.zhognshangToken = "";
      LoginInfomayi.age = -1;
    }
  }

  private void initView() {
    // Each view is looked up by resource name through ResourceUtil, so these exact names must
    // exist in the inflated layout, or later calls on the fields fail.
    tvTitle = findViewById(ResourceUtil.getViewId(getContext(), "tv_title"));

    viewAccountRegister = findViewById(ResourceUtil.getViewId(getContext(), "view_account_register"));
    viewAccountLogin = findViewById(ResourceUtil.getViewId(getContext(), "view_account_login"));
    viewPhoneLogin = findViewById(ResourceUtil.getViewId(getContext(), "view_phone_login"));

    llAccountLoginEdit = findViewById(ResourceUtil.getViewId(getContext(), "ll_account_login_edit"));
    llPhoneLoginEdit = findViewById(ResourceUtil.getViewId(getContext(), "ll_phone_login_edit"));

    btnGetSmsCode = findViewById(ResourceUtil.getViewId(getContext(), "btn_get_sms_code"));
    btnPhoneLogin = findViewById(ResourceUtil.getViewId(getContext(), "btn_phone_login"));
    btnAccountLogin = findViewById(ResourceUtil.getViewId(getContext(), "btn_account_login"));
    btnAccountRegister = findViewById(ResourceUtil.getViewId(getContext(), "btn_account_register"));

    etLoginAccount = findViewById(ResourceUtil.getViewId(getContext(), "et_login_account"));
    etLoginPassword = findViewById(ResourceUtil.getViewId(getContext(), "et_login_password"));

    etPhone = findViewById(ResourceUtil.getViewId(getContext(), "et_phone"));
    etSmsCode = findViewById(ResourceUtil.getViewId(getContext(), "et_sms_code"));

    etRegisterAccount = findViewById(ResourceUtil.getViewId(getContext(), "et_register_account"));
    etRegisterPassword = findViewById(ResourceUtil.getViewId(getContext(), "et_register_password"));

    ivCustomerService = findViewById(ResourceUtil.getViewId(getContext(), "iv_customer_service"));
    ivSelectAccount = findViewById(ResourceUtil.getViewId(getContext(), "iv_select_account"));
    ivLoginPwdCleartext = findViewById(ResourceUtil.getViewId(getContext(), "iv_login_pwd_cleartext"));
    ivLoginContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_login_contract_check_box"));

    ivSelectPhone = findViewById(ResourceUtil.getViewId(getContext(), "iv_select_phone"));
    ivPhoneContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_phone_contract_check_box"));

    ivRegisterPwdCleartext = findViewById(ResourceUtil.getViewId(getContext(), "iv_register_pwd_cleartext"));
    ivRegisterContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_register_contract_check_box"));

    tvPhoneContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_contract"));
    tvLoginContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_login_contract"));
    tvRegisterContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_register_contract"));

    tvPhoneLoginViaLoginView = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_login_via_login_view"));
    tvAuthLoginViaLoginView = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_login_view"));
    tvAccountRegisterViaLoginView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_register_via_login_view"));

    tvPhoneLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_login_via_register_view"));
    tvAuthLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_register_view"));
    tvAccountLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_login_via_register_view"));

    tvAccountLoginViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_login_via_phone_view"));
    tvAuthLoginViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_phone_view"));
    tvAccountRegisterViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_register_via_phone_view"));

    // One styled text serves all three panels. Counting from 0, characters 5 to 8 are the four
    // characters inside the first pair of 《》, and characters 12 to 15 are those inside the second
    // pair. So only the two titles are clickable, not the brackets. Changing the wording means
    // recomputing these offsets.
    SpannableStringBuilder style = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
    style.setSpan(userAgreementSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    style.setSpan(privacyPolicySpan, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    // LinkMovementMethod lets the ClickableSpans receive taps. Without it the text would be styled
    // but not clickable.
    tvRegisterContract.setMovementMethod(LinkMovementMethod.getInstance());
    tvRegisterContract.setText(style);
    tvLoginContract.setMovementMethod(LinkMovementMethod.getInstance());
    tvLoginContract.setText(style);
    tvPhoneContract.setMovementMethod(LinkMovementMethod.getInstance());
    tvPhoneContract.setText(style);

    // Syncs all three checkbox icons with the starting value taken from BaseZHwanCore.
    setContractCheckBox(isContractChecked);

    // When the account field gains focus after an auto-fill, the stored password is cleared, so
    // editing the account cannot send another account's password. The mark is then reset, so later
    // focus changes keep whatever the user typed.
    etLoginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (isPwdAutoFillIn && hasFocus) {
          isPwdAutoFillIn = false;
          etLoginPassword.setText("");
        }
      }
    });

  }

  private void initViewListener() {
    // Reads phone_auth_package from the SDK config file. When it has a value, both links to
    // account registration are hidden, and a first launch opens phone login instead of
    // registration.
    boolean isHave = !TextUtils.isEmpty(OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("phone_auth_package"));
    if (isHave) {
      tvAccountRegisterViaLoginView.setVisibility(View.GONE);
      tvAccountRegisterViaPhoneView.setVisibility(View.GONE);
    }
    accountList = SPUtils.getUserToList(context);
    phoneList = SPUtils.getPhoneFromList(context);
    // The first panel is chosen in this order: saved accounts, then saved phones, then phone login
    // if the property is set, else registration. For example, no saved accounts and one saved
    // phone opens phone login.
    if (accountList != null && accountList.size() > 0) {
      showAccountLoginView();
    } else {
      if (phoneList != null && phoneList.size() > 0) {
        showPhoneLoginView();
      } else {
        if (isHave) {
          showPhoneLoginView();
        } else {
          showAccountRegisterView();
        }
      }
    }

    // Runs after the first panel is chosen. Its callback may switch to account login later, once
    // device accounts arrive.
    getDeviceAccount();

    // 本机号码登录
    if (!allowPhoneAuthLogin) {
      // Only hides the links. Their click listeners below are still attached.
      tvAuthLoginViaPhoneView.setVisibility(View.GONE);
      tvAuthLoginViaRegisterView.setVisibility(View.GONE);
      tvAuthLoginViaLoginView.setVisibility(View.GONE);
    }
    tvAuthLoginViaPhoneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed first, and the auth-login helper takes over with the same
        // context, init, listener, request manager, login type and platform.
        dismiss();
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
      }
    });

    tvAuthLoginViaRegisterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
      }
    });

    tvAuthLoginViaLoginView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
      }
    });

    // 跳转账号注册
    tvAccountRegisterViaPhoneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAccountRegisterView();
      }
    });

    // 跳转账号登录
    tvAccountLoginViaPhoneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAccountLoginView();
      }
    });

    // 跳转账号登录
    tvAccountLoginViaRegisterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAccountLoginView();
      }
    });

    // 跳转手机登录
    tvPhoneLoginViaRegisterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPhoneLoginView();
      }
    });

    // 跳转手机登录
    tvPhoneLoginViaLoginView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPhoneLoginView();
      }
    });

    // 跳转账号注册
    tvAccountRegisterViaLoginView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAccountRegisterView();
      }
    });

    // 获取手机号验证码
    btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getSmsCode();
      }
    });

    // 手机号登录
    btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        phoneLogin();
      }
    });

    // 账号登录
    btnAccountLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        accountLogin();
      }
    });

    // 账号注册
    btnAccountRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        accountRegister();
      }
    });

    // 用户协议选择框
    ivRegisterContractCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // All three checkbox icons share one flag, so ticking it in one panel ticks it in the
        // others.
        resetContractCheckBox();
      }
    });
    ivPhoneContractCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetContractCheckBox();
      }
    });
    ivLoginContractCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetContractCheckBox();
      }
    });

    // 明文密码状态切换
    ivRegisterPwdCleartext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both eye icons toggle the same flag and update both password fields together.
        switchPwdShowingState();
      }
    });
    ivLoginPwdCleartext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchPwdShowingState();
      }
    });

    // 显示账号历史窗口
    ivSelectAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("zss", "Add List: " + deviceAccountList);
        // accountList is null when nothing was saved. An empty list lets device accounts still be
        // merged and shown.
        if (accountList == null) {
          accountList = new ArrayList<>();
        }

        // For each saved account, removes the first device entry with the same account name, so
        // the merge below adds no duplicates. Example: saved [a, b] and device [b, c] leave device
        // [c], and the picker shows [a, b, c]. The break right after remove ends the inner
        // for-each before its iterator advances past the change.
        for (UserInfoBean user : accountList) {
          for (UserInfoBean device : deviceAccountList) {
            if (device.getAccount().equals(user.getAccount())) {
              deviceAccountList.remove(device);
              Log.e("zss", "List Remove");
              break;
            }
          }
        }

        accountList.addAll(deviceAccountList);
        // A new picker window is built from the merged list on every click.
        accountPopWindow = new RyAccountWindow(context, accountList);
        accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            // After the picker closes, the immersive full-screen flags are reapplied when
            // isFullscreen is "0". A missing property also counts as "0", because that is the
            // default passed to getProperty.
            String isfullScreen = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
            if ("0".equals(isfullScreen)) {
              getWindow().getDecorView().setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                              View.SYSTEM_UI_FLAG_IMMERSIVE |
                              View.SYSTEM_UI_FLAG_FULLSCREEN);

            }
          }
        });
        accountPopWindow.setOnChangeListListener(new RyAccountWindow.onPopListener() {
          @Override
          public void onSuccess(String account, String pwd, boolean isPwdAutoFillIn) {
            // Picking an entry fills both fields and marks the password as auto-filled.
            // showPwdCleartext is forced to true, so switchPwdShowingState flips it to false and
            // the picked password appears masked.
            etLoginAccount.setText(account);
            etLoginPassword.setText(pwd);
            RyTraditionalLoginDialog.this.isPwdAutoFillIn = true;
            showPwdCleartext = true;
            switchPwdShowingState();

          }

          @Override
          public void onFailed() {
            // When the picker reports failure, both fields are emptied and the auto-fill mark is
            // cleared.
            etLoginAccount.setText("");
            etLoginPassword.setText("");
            isPwdAutoFillIn = false;
          }
        });
        // The picker appears only when there is at least one entry. The keyboard is hidden first.
        // The window takes the edit row's width and opens 30 pixels higher, so it overlaps the
        // bottom of the row.
        if (accountList != null && accountList.size() > 0) {
          InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(etLoginAccount.getWindowToken(), 0);
          accountPopWindow.clickOutSideClose(true);
          accountPopWindow.setWidth(llAccountLoginEdit.getWidth());
          accountPopWindow.showAsDropDown(llAccountLoginEdit, 0, -30);
        }
      }
    });
    ivSelectPhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the account picker, the phone window is built once at the end of this method and
        // reused. It shows only when phoneList is non-empty.
        if (phoneList != null && phoneList.size() > 0) {
          InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
          phonePopWindow.clickOutSideClose(true);
          phonePopWindow.setWidth(llPhoneLoginEdit.getWidth());
          phonePopWindow.showAsDropDown(llPhoneLoginEdit, 0, -30);

        }
      }
    });

    ivCustomerService.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Builds the customer-service page URL from the init getters, the message API and fixed
        // flags, then opens it in a half-screen web dialog.
        String url = OutilString.MANUAL_SERVICE_H5 +
                "?gid=" + init.getGameid() + "&pkid=" + init.getPkid() +
                "&pid=" + init.getplatform() + "&appid=" + init.getAppid() +
                "&cid=" + init.getchannel() + "&pcid=" + init.getPcid() +
                "&sdkver=" + init.getversion() + "&messageApi=" + OutilString.MESSAGE_API + "&isFirstPage=1" +
                "&osid=1";
        new RyHalfScreenWebDialog(context, url, rManager).show();
      }
    });

    // Created after the listeners above, using phoneList as loaded at the top of this method. The
    // ivSelectPhone listener depends on this assignment having run before it is clicked.
    phonePopWindow = new RyPhoneWindow(context, phoneList);
    phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        String isfullScreen = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
        if ("0".equals(isfullScreen)) {
          getWindow().getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                          View.SYSTEM_UI_FLAG_IMMERSIVE |
                          View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
      }
    });
    phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
      @Override
      public void onSuccess(String phone, String token, boolean flag) {
        // Choosing a phone fills in only the number. The token passed with it is not used here, so
        // an SMS code is still needed.
        Log.e("Zss", "onSuccess");
        etPhone.setText(phone);
      }

      @Override
      public void onFailure() {
        Log.e("zss", "onFailure");
        etPhone.setText("");
      }
    });
  }

  @Override
  public void show() {
    super.show();

  }

  private void getDeviceAccount() {
    // Casts the context to Activity, so the dialog must be built with an Activity context or this
    // call throws ClassCastException.
    rManager.getAccountByDevice((Activity) context, new RequestCallBack() {
      @Override
      public void onRequestSuccess(String result) {
        Log.e("zss", "getAccountByDevice");
        try {
          JSONObject jsonObject = new JSONObject(result);
          // Only a response with status true and a non-empty info array changes anything. Errors
          // and timeouts do nothing, which leaves deviceAccountList empty.
          if (jsonObject.optBoolean("status")) {
            JSONArray array = jsonObject.optJSONArray("info");
            if (array != null && array.length() > 0) {
              // 设备账号以此占位密码标记，登录时改走 token 登录
              String upwd = "[" + init.getGameid() + init.getPkid() + "]";
              for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String account = object.optString("account");
                String phone = object.optString("phone");
                String token = object.optString("token");
                UserInfoBean user = new UserInfoBean();
                user.setAccount(account);
                user.setToken(token);
                user.setPhone(phone);
                user.setUpwd(upwd);
                deviceAccountList.add(user);
                Log.e("zss", "List: " + deviceAccountList);
              }
              // Switches to account login only when no phones are saved, so a user with a saved
              // phone stays on phone login. When saved accounts exist, the account panel is
              // already showing and is simply refilled.
              if (phoneList == null || phoneList.size() <= 0) {
                showAccountLoginView();
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onRequestError(String msg) {

      }

      @Override
      public void onRequestTimeout(String msg) {

      }
    });
  }

  private void showAccountLoginView() {
    tvTitle.setText("账号登录");
    viewAccountLogin.setVisibility(View.VISIBLE);
    viewAccountRegister.setVisibility(View.GONE);
    viewPhoneLogin.setVisibility(View.GONE);
    /*
     * 自动填充账号密码
     */
    if (accountList != null && accountList.size() > 0) {
      // Saved accounts come first, and the first saved entry fills the form. Only when none are
      // saved is the first device account used, which fills in its placeholder password.
      UserInfoBean userInfoBean = accountList.get(0);
      etLoginAccount.setText(userInfoBean.getAccount());
      etLoginPassword.setText(userInfoBean.getUpwd());
      isPwdAutoFillIn = true;
      Log.e("zss", userInfoBean.toString());
    } else {
      if (deviceAccountList != null && deviceAccountList.size() > 0) {
        UserInfoBean userInfoBean = deviceAccountList.get(0);
        etLoginAccount.setText(userInfoBean.getAccount());
        etLoginPassword.setText(userInfoBean.getUpwd());
        isPwdAutoFillIn = true;
        Log.e("zss", userInfoBean.toString());
      } else {
        // With neither list populated, both fields are cleared so no earlier values remain.
        etLoginAccount.setText("");
        etLoginPassword.setText("");
        isPwdAutoFillIn = false;
      }
    }

    // Records conversion event 1004 every time this panel is shown, including a re-show after the
    // device lookup.
    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);
  }

  private void showAccountRegisterView() {
    tvTitle.setText("账号注册");
    viewAccountLogin.setVisibility(View.GONE);
    viewAccountRegister.setVisibility(View.VISIBLE);
    viewPhoneLogin.setVisibility(View.GONE);
    /*
     * 自动填充生成的账号密码
     */
    if (accountList == null || accountList.size() <= 0) {
      // Generated credentials are offered only when nothing is saved: a 15-character account and a
      // 6-character password, both inside the 6 to 16 range that accountRegister enforces.
      etRegisterAccount.setText(OutilTool.randomAlphanumeric(15));
      etRegisterPassword.setText(OutilTool.randomAlphanumeric(6));
    }

    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1003);
  }

  private void showPhoneLoginView() {
    tvTitle.setText("手机登录");
    viewAccountLogin.setVisibility(View.GONE);
    viewAccountRegister.setVisibility(View.GONE);
    viewPhoneLogin.setVisibility(View.VISIBLE);

    // Reloads saved phones from storage each time the panel is shown, so numbers saved since the
    // dialog opened appear, then fills in the first one.
    phoneList = SPUtils.getPhoneFromList(context);
    if (phoneList != null && phoneList.size() > 0) {
      UserInfoBean userInfoBean = phoneList.get(0);
      etPhone.setText(userInfoBean.getPhone());
      // Phone login never uses a stored password, so the auto-fill mark is always cleared here.
      isPwdAutoFillIn = false;
      Log.e("zss", userInfoBean.toString());
    } else {
      etPhone.setText("");
      isPwdAutoFillIn = false;
    }

    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1005);
  }

  private void getSmsCode() {
    String phone = etPhone.getText().toString().trim();

    if (actionDialog == null) {
      actionDialog = new RyShowActionDialog(context);
    }
    // Validation stops at the first problem: an empty number, then any length other than 11.
    // Example: "1380013800" has 10 digits, so it gets the wrong-number message and no code is
    // requested.
    if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入手机号");
      actionDialog.setCancelable(false);
      return;
    }
    if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("输入手机号码有误");
      actionDialog.setCancelable(false);
      return;
    }
    // The 60-second countdown starts before the request is sent, whatever the request's outcome.
    // Each one-second tick disables the button and shows the whole seconds left, for example 59000
    // ms shows 59. onFinish re-enables the button.
    new CountDownTimer(60 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        btnGetSmsCode.setClickable(false);
        btnGetSmsCode.setEnabled(false);
        btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
      }

      @Override
      public void onFinish() {
        btnGetSmsCode.setEnabled(true);
        btnGetSmsCode.setClickable(true);
        btnGetSmsCode.setText("重新获取");
      }
    }.start();
    // Requests the code through the presenter with the phone_login scene string and the trimmed
    // number.
    presenter.getSmsCode("phone_login", rManager, phone, context);
  }

  private void phoneLogin() {
    if (actionDialog == null) {
      actionDialog = new RyShowActionDialog(context);
    }
    String phone = etPhone.getText().toString().trim();
    String sms = etSmsCode.getText().toString().trim();
    // Checks run in this order: number present, code present, number exactly 11 characters,
    // contract accepted. A wrong-length number is also erased from the field.
    if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入手机号");
      actionDialog.setCancelable(false);
      return;
    }
    if (TextUtils.isEmpty(sms) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入验证码");
      actionDialog.setCancelable(false);
      return;
    }
    if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("输入手机号码有误");
      actionDialog.setCancelable(false);
      etPhone.setText("");
      return;
    }
    if (!isContractChecked) {
      if (actionDialog != null && !actionDialog.isShowing()) {
        actionDialog.show();
        actionDialog.setActionText("请阅读并同意用户协议");
        actionDialog.setCancelable(false);
      }
      return;
    }

    // Phone login uses the same presenter call as account login, with type 2, the SMS code, and
    // OutilTool.getSystemPwd() in place of a typed password.
    presenter.loginAccount(context, rManager, phone, OutilTool.getSystemPwd(), 2, sms, "", init, loginListener);
  }

  private void accountLogin() {
    if (actionDialog == null) {
      actionDialog = new RyShowActionDialog(context);
    }
    String account = etLoginAccount.getText().toString().trim();
    String pwd = etLoginPassword.getText().toString().trim();
    // Both account and password must be 6 to 16 characters after trimming. For example, a
    // 5-character account stops at the account length message before the password length is
    // checked.
    if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入账号");
      actionDialog.setCancelable(false);
      return;
    }

    if (TextUtils.isEmpty(pwd) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入密码");
      actionDialog.setCancelable(false);
      return;
    }
    /*校验长度*/
    if ((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("账号需在 6 位到 16 位之间！");
      actionDialog.setCancelable(false);
      return;
    }

    if ((pwd.length() < 6 || pwd.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("密码长度为 6 到 16 位之间");
      actionDialog.setCancelable(false);
      return;
    }
    if (!isContractChecked) {
      if (actionDialog != null && !actionDialog.isShowing()) {
        actionDialog.show();
        actionDialog.setActionText("请阅读并同意用户协议");
        actionDialog.setCancelable(false);
      }
      return;
    }

    // A password equal to the placeholder marks a device account. Its token and phone are looked
    // up by account name in deviceAccountList instead of sending the password.
    if (pwd.equals("[" + init.getGameid() + init.getPkid() + "]")) {
      String token = "";
      String phone = "";
      for (UserInfoBean user : deviceAccountList) {
        if (user.getAccount().equals(account)) {
          token = user.getToken();
          phone = user.getPhone();
          break;
        }
      }
      BaseZHwanCore.sendLog("Token 登录中");
      // When no token is found, for example because the account name was typed by hand and matches
      // no device entry, a wrong-password message is shown and nothing is sent.
      if (TextUtils.isEmpty(token)) {
        if (actionDialog != null && !actionDialog.isShowing()) {
          actionDialog.show();
          actionDialog.setActionText("密码错误，请重新登录");
          actionDialog.setCancelable(false);
        }
        return;
      }
      // Token login is handed to ZsPlatform with the current loginType. This dialog is not
      // dismissed on this path.
      zsPlatform.autoLoginByToken(loginType, phone, token);
    } else {
      // Ordinary account login uses type 1 and passes no SMS code.
      presenter.loginAccount(context, rManager, account, pwd, 1, "", "", init, loginListener);
    }

  }

  private void accountRegister() {
    if (actionDialog == null) {
      actionDialog = new RyShowActionDialog(context);
    }
    String account = etRegisterAccount.getText().toString().trim();
    String pwd = etRegisterPassword.getText().toString().trim();
    if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入账号");
      actionDialog.setCancelable(false);
      return;
    }
    if (TextUtils.isEmpty(pwd) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("请输入密码");
      actionDialog.setCancelable(false);
      return;
    }

    /*校验长度*/
    if ((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("账号需在 6 位到 16 位之间！");
      actionDialog.setCancelable(false);
      return;
    }

    if ((pwd.length() < 6 || pwd.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("密码长度为 6 到 16 位之间");
      actionDialog.setCancelable(false);
      return;
    }
    if (!isContractChecked) {
      if (actionDialog != null && !actionDialog.isShowing()) {
        actionDialog.show();
        actionDialog.setActionText("请阅读并同意用户协议");
        actionDialog.setCancelable(false);
      }

      return;
    }
    // Runs after the contract check. It rejects an account that is exactly 11 characters and all
    // digits, and clears both fields. For example, 13800138000 is rejected, while the same digits
    // with a letter added pass.
    if (account.length() == 11 && account.matches("[0-9]+") && actionDialog != null && !actionDialog.isShowing()) {
      actionDialog.show();
      actionDialog.setActionText("账号不能为纯数字");
      actionDialog.setCancelable(false);
      etRegisterAccount.setText("");
      etRegisterPassword.setText("");
      return;
    }
    // Only input that passed every check above reaches the presenter.
    presenter.registerAccount(context, rManager, loginListener, account, pwd, false, init);
  }

  private void switchPwdShowingState() {
    // Flips first, then applies. True shows the open-eye icon with visible-password input on both
    // the login and register fields. False shows the closed-eye icon with masked input.
    showPwdCleartext = !showPwdCleartext;
    if (showPwdCleartext) {
      ivLoginPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_open"));
      ivRegisterPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_open"));
      etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      ivLoginPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_colse"));
      ivRegisterPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_colse"));
      etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
  }

  private void resetContractCheckBox() {
    // Toggles only this dialog's flag. BaseZHwanCore.isContractChecked is not written back.
    this.isContractChecked = !this.isContractChecked;
    setContractCheckBox(this.isContractChecked);
  }

  private void setContractCheckBox(boolean isChecked) {
    // Resolves the checked or unchecked drawable by name and applies it to the icons of all three
    // panels.
    String checked = isChecked ? "ry_ic_checked" : "ry_ic_unchecked";
    ivLoginContractCheckBox.setImageResource(OutilTool.getIdByName(checked, "drawable", context));
    ivPhoneContractCheckBox.setImageResource(OutilTool.getIdByName(checked, "drawable", context));
    ivRegisterContractCheckBox.setImageResource(OutilTool.getIdByName(checked, "drawable", context));
  }

  /**
   * Draws the user-agreement title with the ry_balck colour and an underline, and opens the
   * agreement page in a half-screen web dialog when tapped. As a field initialiser it exists
   * before onCreate calls initView, and it reads context only when it draws or is clicked.
   */
  ClickableSpan userAgreementSpan = new ClickableSpan() {
    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
      ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
      new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager).show();
    }
  };

  /**
   * Same styling for the privacy-policy title, which opens the privacy policy page instead.
   */
  ClickableSpan privacyPolicySpan = new ClickableSpan() {
    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
      ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
      new RyHalfScreenWebDialog(context, OutilString.PRIVACY_POLICY, rManager).show();
    }
  };

  @Override
  public void findTempAccountSuccess(Bundle bundle) {

  }

  @Override
  public void setAutoAccount(TgPlatFormListener listener, Bundle params, String token, String openid) {

  }
}
