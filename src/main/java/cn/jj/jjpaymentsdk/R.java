package cn.jj.jjpaymentsdk;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int jjgamesdk_btn_jj = 2131165326;
        public static final int jjgamesdk_btn_jj_gray = 2131165327;
        public static final int jjgamesdk_pay_eca = 2131165328;
        public static final int jjgamesdk_pay_wx = 2131165329;
        public static final int jjgamesdk_pay_zhifubao = 2131165330;
        public static final int jjgamesdk_payitem_expand = 2131165331;
        public static final int jjgamesdk_payment_item_bg = 2131165332;
        public static final int jjgamesdk_payment_item_shap_normal = 2131165333;
        public static final int jjgamesdk_payment_item_shap_press = 2131165334;
        public static final int jjgamesdkui_dialog_close = 2131165335;

        private drawable() {}
    }

    public static final class id {
        public static final int jjgmsdk_payitem_cost_tv = 2131230890;
        public static final int jjgmsdk_payitem_eca_icon = 2131230891;
        public static final int jjgmsdk_payitem_expand = 2131230892;
        public static final int jjgmsdk_payitem_extra_tv = 2131230893;
        public static final int jjgmsdk_payitem_icon = 2131230894;
        public static final int jjgmsdk_payitem_paymethod_tv = 2131230895;
        public static final int jjgmsdk_paymth_boughtinfo = 2131230896;
        public static final int jjgmsdk_paymth_close = 2131230897;
        public static final int jjgmsdk_paymth_header_title = 2131230898;
        public static final int jjgmsdk_paymth_listview = 2131230899;
        public static final int jjgmsdk_paymth_splite = 2131230900;
        public static final int jjgmsdk_paymth_splite1 = 2131230901;

        private id() {}
    }

    public static final class layout {
        public static final int jjgamesdk_payment_dialog = 2131427377;
        public static final int jjgamesdk_payment_dialog_land = 2131427378;
        public static final int jjgamesdk_payment_item = 2131427379;

        private layout() {}
    }

    public static final class string {
        public static final int jjgmsdk_bought_info = 2131689601;
        public static final int jjgmsdk_param_error = 2131689602;
        public static final int jjgmsdk_paychannel_notsupport = 2131689603;
        public static final int jjgmsdk_payment_title = 2131689604;
        public static final int jjgmsdk_placeorder_fail = 2131689605;
        public static final int jjgmsdk_placing_order = 2131689606;
        public static final int jjgmsdk_rest_gold_info = 2131689607;
        public static final int jjgmsdk_stub_pay = 2131689608;
        public static final int jjgmsdk_user_notlogin = 2131689609;
        public static final int jjgmsdk_wechat_notinstall = 2131689610;

        private string() {}
    }

    public static final class style {
        public static final int JJGameTheme_Dialog = 2131755236;

        private style() {}
    }
}
