/*
 * Checks under Robolectric that the resources the library looks up by name at run time exist and
 * fit how its code uses them. The first test walks the LAYOUTS table. Each row is parsed into a
 * layout name and id/type pairs, the layout is inflated in a context themed with ry_style_dialog,
 * and each id is resolved. The view it finds is checked against a class built from PACKAGES, and
 * all problems are gathered into one failing assertion. The second test resolves drawables, styles
 * and a colour by name, and every lookup goes through id(), which searches the app's own package.
 */
package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts and other resources the code looks up by name, with the view types it casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** "layout: id Type, ...": each id the code finds in that layout and the type it casts the view to. */
    private static final String[] LAYOUTS = {
            "ry_activity_h5_mini_game: web_view_mini_game WebView",
            "ry_alert_dialog: tv_message TextView, tv_positive TextView, tv_negative TextView, button_divider " +
            "View",
            "ry_benefits_cash_out_dialog: iv_close ImageView, tv_balance TextView, rg_cash_out_type " +
            "RadioGroup, rg_cash_out_money RadioGroup, btn_cash_out_submit Button",
            "ry_conversion_account_login_dialog: et_account EditText, et_password EditText, btn_account_login " +
            "Button, tv_phone_login TextView, tv_account_register TextView, tv_contract TextView, " +
            "iv_customer_service ImageView, iv_contract_check_box ImageView, iv_select_account ImageView, " +
            "iv_show_pwd_cleartext ImageView, ll_account_edit LinearLayout",
            "ry_conversion_account_register_dialog: et_account EditText, et_password EditText, " +
            "btn_account_register Button, tv_phone_login TextView, tv_account_login TextView, tv_contract " +
            "TextView, iv_customer_service ImageView, iv_contract_check_box ImageView",
            "ry_half_screen_web_dialog: iv_dialog_dismiss_landscape ImageView, iv_dialog_dismiss_portrait " +
            "ImageView, half_screen_web_view WebView",
            "ry_hymayi_layout_dialog_viewtypeone: button1 Button, hxmayi_id_dialog_title TextView",
            "ry_hymayi_layout_dialog_viewtypetwo: hxmayi_id_dialog_title TextView, button1 Button, button2 Button",
            "ry_hymayi_layout_dialog_logout: hxmayi_id_dialog_title TextView, hxmayi_id_dialog_message TextView, " +
            "button1 Button",
            "ry_conversion_phone_login_dialog: et_phone EditText, et_sms_code EditText, btn_get_sms_code Button, " +
            "btn_phone_login Button, tv_account_login TextView, tv_account_register TextView, tv_auth_login " +
            "TextView, tv_contract TextView, iv_customer_service ImageView, iv_contract_check_box ImageView, " +
            "iv_select_phone ImageView, ll_phone_edit LinearLayout",
            "ry_client_service_dialog: iv_close ImageView, tv_client_service_qq TextView, tv_wx_public TextView, " +
            "tv_qq_group TextView",
            "ry_follow_official_account_dialog: iv_close ImageView, tv_msg TextView, tv_num TextView, btn_copy Button",
            "ry_introduction_content_dialog: iv_close ImageView, tv_title TextView, tv_introduction_content " +
            "TextView",
            "ry_item_simple_list: android:text1 TextView",
            "ry_item_test_simple_list: android:text1 TextView",
            "ry_item_test_view: iv_close ImageView, tv_info TextView, lv ListView",
            "ry_item_user_center_msg: iv_msg_list_icon ImageView",
            "ry_landport_alipay_account_dialog: iv_close ImageView, ll_alipay_account_edit LinearLayout, " +
            "ll_alipay_account_info LinearLayout, et_alipay_account EditText, et_alipay_name EditText, " +
            "btn_submit_alipay_account Button, tv_alipay_account TextView, tv_alipay_name TextView",
            "ry_landport_anti_addiction_system_dialog: iv_close ImageView, tv_real_name_system_introduction " +
            "TextView, btn_real_name_authentication Button",
            "ry_landport_banding_phone_dialog: rl_remind RelativeLayout, iv_checked ImageView, tv_submit " +
            "TextView, tv_checked_code TextView, tv_account TextView, tv_mark TextView, et_phone EditText, " +
            "et_checked_code EditText, iv_back ImageView",
            "ry_landport_game_time_limit_dialog: tv_limit_content TextView, btn_limit_confirm Button",
            "ry_landport_login2_conversion_dialog: tab_phone_login Button, tab_account_login Button, " +
            "ll_input_phone_login LinearLayout, ll_input_account_login LinearLayout, et_phone EditText, " +
            "et_sms_code EditText, et_account EditText, et_password EditText, tv_switch_login_type TextView, " +
            "btn_get_sms_code Button, btn_phone_login Button, btn_account_login Button, " +
            "tv_switch_account_login_type TextView, iv_select_phone ImageView, iv_select_account ImageView, " +
            "ll_phone_edit LinearLayout, ll_account_edit LinearLayout, iv_show_pwd_cleartext ImageView, " +
            "iv_customer_service ImageView, iv_contract_check_box ImageView, tv_contract TextView",
            "ry_landport_login2_dialog: tab_phone_login Button, tab_account_login Button, " +
            "ll_input_phone_login LinearLayout, ll_input_account_login LinearLayout, et_phone EditText, " +
            "et_sms_code EditText, et_account EditText, et_password EditText, tv_switch_login_type TextView, " +
            "btn_get_sms_code Button, btn_phone_login Button, btn_account_login Button, " +
            "tv_switch_account_login_type TextView, iv_select_phone ImageView, iv_select_account ImageView, " +
            "ll_phone_edit LinearLayout, ll_account_edit LinearLayout, iv_show_pwd_cleartext ImageView, " +
            "iv_customer_service ImageView, iv_contract_check_box ImageView, tv_contract TextView",
            "ry_landport_login3_dialog: tv_title TextView, view_account_register View, view_account_login " +
            "View, view_phone_login View, ll_account_login_edit LinearLayout, ll_phone_login_edit " +
            "LinearLayout, btn_get_sms_code Button, btn_phone_login Button, btn_account_login Button, " +
            "btn_account_register Button, et_login_account EditText, et_login_password EditText, et_phone " +
            "EditText, et_sms_code EditText, et_register_account EditText, et_register_password EditText, " +
            "iv_customer_service ImageView, iv_select_account ImageView, iv_login_pwd_cleartext ImageView, " +
            "iv_login_contract_check_box ImageView, iv_select_phone ImageView, iv_phone_contract_check_box " +
            "ImageView, iv_register_pwd_cleartext ImageView, iv_register_contract_check_box ImageView, " +
            "tv_phone_contract TextView, tv_login_contract TextView, tv_register_contract TextView, " +
            "tv_phone_login_via_login_view TextView, tv_auth_login_via_login_view TextView, " +
            "tv_account_register_via_login_view TextView, tv_phone_login_via_register_view TextView, " +
            "tv_auth_login_via_register_view TextView, tv_account_login_via_register_view TextView, " +
            "tv_account_login_via_phone_view TextView, tv_auth_login_via_phone_view TextView, " +
            "tv_account_register_via_phone_view TextView",
            "ry_landport_login_dialog: iv_logo ImageView, iv_close ImageView, iv_back ImageView, " +
            "iv_client_service_copy_email_qa ImageView, iv_select_account ImageView, iv_eyes_open ImageView, " +
            "et_account EditText, et_pwd EditText, rl_login_register RelativeLayout, rl_login_qq " +
            "RelativeLayout, rl_login_wx RelativeLayout, rl_login_forget_pwd RelativeLayout, ll_pwd " +
            "LinearLayout, tv_submit TextView, rl_title RelativeLayout",
            "ry_landport_login_welcome_dialog: tv_login_welcome TextView, iv_logo ImageView",
            "ry_landport_permission_dialog: tv_continue TextView, tv_text TextView, rl_permission " +
            "RelativeLayout",
            "ry_landport_register_dialog: iv_logo ImageView, iv_checked ImageView, iv_close ImageView, " +
            "iv_back ImageView, et_account EditText, et_pwd EditText, rl_login_phone RelativeLayout, " +
            "rl_login_account RelativeLayout, tv_generate_random_account TextView, rl_login_phone_min " +
            "RelativeLayout, rl_login RelativeLayout, tv_submit TextView, tv_protocol TextView, rl_login_qq " +
            "RelativeLayout, rl_login_wx RelativeLayout, rl RelativeLayout, rl_title RelativeLayout, " +
            "ll_register LinearLayout, iv_sacn_qr ImageView, tvAccount TextView, tvPWD TextView, " +
            "tv_client_service_qq TextView, tv_qq_group TextView, tv_login_desc TextView",
            "ry_landport_register_phone_dialog: iv_back ImageView, iv_checked ImageView, et_account EditText, " +
            "et_pwd EditText, et_checked_code EditText, tv_checked_code TextView, tv_submit TextView, " +
            "tv_protocol TextView, tv_title TextView, ll_protocol LinearLayout",
            "ry_landport_user_center_dialog: tab_account_management TextView, tab_real_name_verify TextView, " +
            "tab_password_management TextView, tab_phone_binding TextView, tab_official_group TextView, " +
            "tab_official_account TextView, tab_red_packet_benefits TextView, iv_real_name_tab_red_dot " +
            "ImageView, view_red_packet_benefits ScrollView, view_account_management ScrollView, " +
            "view_real_name_verify ScrollView, view_password_management ScrollView, view_phone_binding " +
            "ScrollView, view_official_group WebView, view_official_account WebView, ll_user_client_service " +
            "LinearLayout, ll_user_gift LinearLayout, ll_user_share LinearLayout, ll_user_game_msg " +
            "LinearLayout, ll_user_complain LinearLayout, iv_back ImageView, iv_close ImageView, iv_head_img " +
            "ImageView, iv_user_change_account ImageView, tv_user_phone TextView, tv_user_account TextView, " +
            "tv_user_uid TextView, tv_msg_count TextView, tv_real_name TextView, tv_marquee_announcement " +
            "TextView, iv_message_unread_red_dot ImageView, iv_complain_unread_red_dot ImageView, " +
            "tv_interim_measures_for_online_games TextView, ll_real_name_editor LinearLayout, " +
            "ll_real_name_verified_info LinearLayout, tv_account_tab_real_name TextView, " +
            "tv_name_tab_real_name TextView, tv_id_card_tab_real_name TextView, tv_real_name_tab_account " +
            "TextView, btn_real_name_submit Button, et_user_name EditText, et_user_id_card EditText, " +
            "tv_real_name_tab_online_service TextView, red_packet_landing_image ImageView, frl_tab_detail " +
            "FrameLayout, tv_account_tab_pwd TextView, tv_phone_tab_pwd TextView, tv_phone_unbound TextView, " +
            "ll_password_editor LinearLayout, et_tel_tab_pwd EditText, et_sms_code_tab_pwd EditText, " +
            "btn_get_sms_code_tab_pwd Button, et_new_pwd_tab_pwd EditText, btn_new_pwd_confirm Button, " +
            "tv_bind_phone_tab_pwd TextView, tv_account_tab_phone TextView, ll_phone_binding_editor " +
            "LinearLayout, et_tel_tab_phone EditText, et_sms_code_tab_phone EditText, " +
            "btn_get_sms_code_tab_phone Button, btn_bind_phone_submit Button, ll_phone_bound_info " +
            "LinearLayout, tv_account_tab_phone_bound TextView, tv_tel_tab_phone_bound TextView, " +
            "tv_phone_binding_tab_online_service TextView",
            "ry_landport_user_center_share_dialog: iv_share_qq ImageView, iv_share_wx ImageView, " +
            "iv_share_link ImageView",
            "ry_landport_user_info_change_pwd_dialog: iv_back ImageView, iv_close ImageView, et_old_pwd " +
            "EditText, et_new_pwd EditText, et_new_pwd_confirm EditText, tv_submit TextView",
            "ry_landport_user_info_dialog: iv_back ImageView, iv_close ImageView, iv_head_img ImageView, " +
            "tv_user_tag TextView, tv_user_account TextView, tv_user_vip_level TextView, tv_user_copy_account " +
            "TextView, tv_user_tips TextView, gv_user_info GridView",
            "ry_landport_user_info_dialog_item: iv_red_dot View, tv_tag TextView, iv_icon ImageView",
            "ry_landport_user_info_realname_dialog: iv_back ImageView, iv_close ImageView, " +
            "tv_interim_measures_for_online_games TextView, et_user_name EditText, et_user_id_card EditText, " +
            "btn_submit Button, tv_user_account TextView, ll_user_type LinearLayout",
            "ry_pay_dialog: zspaywebView CornersWebView, zapaywebView_loadingLinear LinearLayout, " +
            "pay_dialog_close ImageView, myProgressBar ProgressBar",
            "ry_register_agreemment_text_layout: iv_back ImageView, btn_register_agreemment Button, " +
            "regist_agreement_load_again Button, zspaywebView WebView, zapaywebView_loadingLinear " +
            "FrameLayout, register_agreement_load_fail FrameLayout, zapaywebView_layout FrameLayout",
            "ry_select_account_item: ll_account View, tv_account_name TextView, iv_delete View",
            "ry_select_account_popup_dialog: listaccuont ListView",
            "ry_user_center_msg_dialog: iv_back ImageView, iv_close ImageView, list_msg ListView, " +
            "tv_empty_msg TextView",
            "ry_wait_progress_dialog:",
            "ry_webview_layout: iv_back ImageView, regist_agreement_load_again Button, zspaywebView " +
            "CornersWebView, zapaywebView_loadingLinear FrameLayout, register_agreement_load_fail " +
            "FrameLayout, zapaywebView_layout FrameLayout, tv_title TextView, tv_ref TextView",
    };

    /**
     * Packages tried in this order to turn a simple type name from LAYOUTS into a Class; the first
     * that loads wins. So View resolves to android.view.View, because neither android.widget nor
     * android.webkit has a class of that name. The last entry supplies the library's own views,
     * such as CornersWebView.
     */
    private static final String[] PACKAGES = {"android.widget.", "android.webkit.", "android.view.", "com.bravaRa.view."};

    /**
     * Fails with one message listing every layout that will not inflate and every id that is
     * absent or holds a view of an unexpected type. It then checks the layout params of one view
     * that the code casts.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
        // Layouts are inflated under the ry_style_dialog theme, so theme attributes they reference
        // resolve against that style.
        Context context = themed();
        // Faults are collected rather than asserted one at a time, so a single run reports every
        // broken layout and view instead of stopping at the first.
        List<String> faults = new ArrayList<>();
        for (String row : LAYOUTS) {
            // indexOf finds the row's own separator and not the colon inside android:text1,
            // because the layout name comes first and holds no colon. A row such as
            // "ry_wait_progress_dialog:" has nothing after it, so it only checks that the layout
            // inflates.
            String layout = row.substring(0, row.indexOf(':'));
            View root;
            try {
                // A layout that is not declared or fails to inflate is recorded with its
                // exception, and its ids are skipped, since there is no root to search.
                root = inflate(context, layout);
            } catch (RuntimeException e) {
                faults.add(layout + ": " + e);
                continue;
            }
            // For a row with nothing after the colon, split yields one empty string, which the
            // check below skips instead of parsing it as an id.
            for (String entry : row.substring(row.indexOf(':') + 1).split(",")) {
                if (entry.trim().isEmpty()) {
                    continue;
                }
                // Each trimmed entry splits on its single space into an id name and a type name,
                // so "tv_message TextView" gives ["tv_message", "TextView"]. Every entry must
                // carry both parts, because idAndType[1] is read unconditionally.
                String[] idAndType = entry.trim().split(" ");
                String name = idAndType[0];
                // Names prefixed with android: are framework ids. The first 8 characters,
                // "android:", are cut off and the rest is looked up in the android package, so
                // android:text1 becomes text1 there. Other names resolve in the app's package, and
                // getIdentifier returns 0 when no such id is declared.
                int id = name.startsWith("android:")
                        ? context.getResources().getIdentifier(name.substring(8), "id", "android")
                        : context.getResources().getIdentifier(name, "id", context.getPackageName());
                // An id of 0 means the name is not declared at all. That case is reported as
                // missing, as is an id that exists but is not in this layout's tree.
                View view = id == 0 ? null : root.findViewById(id);
                Class<?> type = type(idAndType[1]);
                // isInstance accepts subclasses, as a cast does, so a layout holding a Button
                // where TextView is listed passes. A type name found in none of the PACKAGES also
                // counts as a fault.
                if (view == null || type == null || !type.isInstance(view)) {
                    // Produces lines such as "ry_alert_dialog/tv_message is missing, code casts it
                    // to TextView", or the found view's full class name in place of "missing".
                    faults.add(layout + "/" + name + " is " + (view == null ? "missing" : view.getClass().getName())
                            + ", code casts it to " + idAndType[1]);
                }
            }
        }
        // The joined faults, one per line, form the failure message; an empty list passes.
        assertTrue(String.join("\n", faults), faults.isEmpty());

        // RyPermissionDialog casts the layout params of rl_permission to LinearLayout.LayoutParams.
        View permission = inflate(context, "ry_landport_permission_dialog");
        // A view's layout params are generated by the parent it sits in within the XML. This
        // therefore passes only while rl_permission is a direct child of a LinearLayout.
        View rlPermission = permission.findViewById(id(context, "rl_permission", "id"));
        assertTrue(rlPermission.getLayoutParams() instanceof LinearLayout.LayoutParams);
    }

    /**
     * Each named drawable must load with the dialog theme, radio_group_selector must be a state
     * list, and the named styles and colour must be declared.
     */
    @Test
    public void drawablesStylesAndColourTheCodeNamesExist() {
        Context context = themed();
        // Names are separated by single spaces across the concatenated literals, so each literal
        // except the last must end with a space or two names would merge into one.
        for (String name : ("ry_ry_ic_eye_open ry_ry_ic_eye_colse ry_ic_checked ry_ic_unchecked ry_ic_not_remind_select "
                + "ry_ic_not_remind_unselect ry_ic_msg_logo_unread ry_ry_ic_userinfo_banding_phone "
                + "ry_ry_ic_userinfo_change_pwd ry_ry_ic_userinfo_realname ry_ry_login_phone hxmayi_land hxmayi_port "
                + "radio_group_selector").split(" ")) {
            assertTrue(name, context.getResources().getDrawable(id(context, name, "drawable"), context.getTheme()) != null);
        }
        // radio_group_selector is loaded a second time without a theme and must come back as a
        // StateListDrawable, that is, a selector with images per state.
        assertTrue(context.getDrawable(id(context, "radio_group_selector", "drawable")) instanceof StateListDrawable);
        for (String name : "ry_style_dialog ry_Mdialog ry_AnimationPreview ry_PAYDialog ry_min_pay ry_style_share_dialog"
                .split(" ")) {
            // A style exists when its id is not 0; nothing beyond its declaration is checked.
            assertNotEquals(name, 0, id(context, name, "style"));
        }
        // The colour is looked up under the name exactly as spelled, ry_balck.
        assertNotEquals(0, id(context, "ry_balck", "color"));
    }

    /**
     * Both tests build their context here, wrapping the Robolectric application so that later
     * lookups and inflation use the ry_style_dialog theme.
     */
    private static Context themed() {
        Context app = RuntimeEnvironment.getApplication();
        return new ContextThemeWrapper(app, id(app, "ry_style_dialog", "style"));
    }

    /**
     * Inflates with a null root, so the returned view is the layout's top view, attached to no
     * parent. Only views inside it carry layout params from the XML, which is why the params check
     * above looks at a child.
     */
    private static View inflate(Context context, String layout) {
        return LayoutInflater.from(context).inflate(id(context, layout, "layout"), null);
    }

    /**
     * Resolves a name of the given resource type (id, layout, drawable, style or color) in the
     * app's package, giving 0 when none is declared.
     */
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns the first class that loads from PACKAGES, in order, or null when the simple name is
     * in none of them; the first test reports null as a fault.
     */
    private static Class<?> type(String simpleName) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }
}
