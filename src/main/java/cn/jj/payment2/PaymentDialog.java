/*
 * Shows a dialog, not closed by outside touches, that lists payment methods built from order JSON
 * and reports the user's choice through one PayCallback. Construction picks a portrait or
 * landscape layout, binds views, then fills the list, and each step needs the one before it.
 * Closing or pressing back reports result 1 with an empty string, while choosing an enabled method
 * reports 0 with its channel id string and dismisses. Choosing the WeChat entry while its app is
 * absent shows a toast and leaves the dialog open.
 */
package cn.jj.payment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jj.callback.PayCallback;
import cn.jj.log.JsonUtils;
import cn.jj.log.Logger;
import cn.jj.util.CommonUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentDialog extends Dialog {
    public Activity activity = null;
    public PayCallback resultCallback = null;
    public ListView listView = null;
    public PayMethodAdapter adapter = null;
    public TextView titleView = null;
    public boolean initialized = false;
    /**
     * JSON read for cashier_title and money_amount, the amount in fen, both read with an empty
     * default.
     */
    public String orderInfo = null;

    /**
     * setContentView must come before bindViews, whose findViewById calls search the content view.
     * bindViews must come before fillPayMethods, which writes to titleView and listView.
     * initialized is set last, so show works only once all three steps have finished.
     */
    public PaymentDialog(Activity context, String cashierInfo, PayCallback callback) {
        super(context, CommonUtils.getStyleResId(context, "JJGameTheme.Dialog"));
        int layoutId = getLayoutId(context);

        setContentView(layoutId);
        setCanceledOnTouchOutside(false);

        activity = context;
        orderInfo = cashierInfo;
        resultCallback = callback;
        bindViews();

        fillPayMethods();

        initialized = true;
    }

    /**
     * In landscape the name gets the _land suffix, giving jjgamesdk_payment_dialog_land; every
     * other orientation uses the plain name.
     */
    public final int getLayoutId(Activity context) {
        // 获取布局资源id
        int oritation = context.getResources().getConfiguration().orientation;
        String dialogLayout = "jjgamesdk_payment_dialog";
        if (Configuration.ORIENTATION_LANDSCAPE == oritation) {
            dialogLayout += "_land";
        }
        int layoutId = CommonUtils.getResourceId(context, "layout", dialogLayout);

        return layoutId;
    }

    /**
     * Close reports 1 with an empty string before dismissing, exactly as the back key does, so the
     * caller cannot tell the two apart.
     */
    public final void bindViews() {
        // 获取界面控件
        int viewId = CommonUtils.getResourceId(activity, "id", "jjgmsdk_paymth_listview");
        listView = (ListView)findViewById(viewId);

        viewId = CommonUtils.getResourceId(activity, "id", "jjgmsdk_paymth_boughtinfo");
        titleView = (TextView)findViewById(viewId);

        // 关闭按钮事件处理
        viewId = CommonUtils.getResourceId(activity, "id", "jjgmsdk_paymth_close");
        View closeView = findViewById(viewId);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCallback.onResult(1, "");
                dismiss();
            }
        });
    }

    /**
     * Does not call super; it tells the callback first and then dismisses the dialog itself.
     */
    @Override
    public void onBackPressed() {
        resultCallback.onResult(1, "");
        dismiss();
    }

    /**
     * Logs and shows nothing unless the constructor ran to its end.
     */
    @Override
    public void show() {
        if (initialized) {
            super.show();
        } else {
            Logger.log(0, "JJPaymentDialog", "JJGamePaymentDialog init failed, must not show!");
        }
    }

    /**
     * Both entries share one price string and carry channel ids 1301 and 1318 as strings, which
     * the click handler parses back to int. This method always returns true.
     */
    public final boolean fillPayMethods() {
        String title = JsonUtils.getString(orderInfo, "cashier_title", "");
        titleView.setText(title);

        adapter = new PayMethodAdapter(activity);

        listView.setAdapter(adapter);

        List<PayMethodAdapter.PayItem> items = new ArrayList<PayMethodAdapter.PayItem>();

        int moneyAmount_fen = CommonUtils.parseIntSafe(JsonUtils.getString(orderInfo, "money_amount", ""));
        // money_amount is in fen, so 1250 gives 12.5 yuan; dividing by 100.0 keeps the cents that
        // integer division would drop.
        double moneyAmount_yuan = moneyAmount_fen / 100.0;
        // The price is shown in the China locale's currency format, whatever the default locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        String price = format.format(moneyAmount_yuan);

        // 暂时硬编码两个支付方式
        PayMethodAdapter.PayItem zhifubao = new PayMethodAdapter.PayItem();
        zhifubao.name = "支付宝";
        zhifubao.iconRes = CommonUtils.getResourceId(activity, "drawable", "jjgamesdk_pay_zhifubao");
        zhifubao.cost = price;
        zhifubao.channelId = String.valueOf(1301);

        PayMethodAdapter.PayItem wxpay = new PayMethodAdapter.PayItem();
        wxpay.name = "微信支付";
        wxpay.iconRes = CommonUtils.getResourceId(activity, "drawable", "jjgamesdk_pay_wx");
        wxpay.cost = price;
        wxpay.channelId = String.valueOf(1318);

        // The add order sets list positions, Alipay at 0 and WeChat at 1, which the click handler
        // reads back by position.
        items.add(zhifubao);
        items.add(wxpay);

        // The adapter was attached while empty, so notifyDataSetChanged is needed for the list to
        // show these rows.
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();

        // 支付方式选择事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into adapter.items, in the order the items were added
                // above.
                PayMethodAdapter.PayItem item = adapter.items.get(position);

                // A disabled entry ignores the tap, and neither entry built here sets disabled.
                if (item.disabled) {
                    return;
                }

                String channel = item.channelId;

                // The comparison uses the WeChat entry's 1318, and com.tencent.mm is the package
                // name checked for installation.
                int channelId = CommonUtils.parseIntSafe(channel);
                // 选择微信支付但未安装微信时提示用户
                if (1318 == channelId && !CommonUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    String wxName = "jjgmsdk_wechat_notinstall";
                    int wxNameId = CommonUtils.getResourceId(activity, "string", wxName);
                    String toastText = activity.getString(wxNameId);

                    Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // This is the only branch where a choice closes the dialog; the callback
                    // receives the channel id string, for example 1301 for Alipay.
                    resultCallback.onResult(0, channel);
                    dismiss();
                }
            }
        });

        return true;
    }

    /**
     * Rows come from items in list order, and getItemId returns the position itself.
     */
    public static class PayMethodAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public Context context = null;
        public List<PayItem> items = null;

        public PayMethodAdapter(Context ctx) {
            context = ctx;
            items = new ArrayList<PayItem>();
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public static class PayMethodViewHolder {
            public ImageView icon = null;
            public ImageView ecaIcon = null;
            public TextView payName = null;
            public TextView costText = null;
            public TextView extraText = null;
        }

        public static class PayItem {
            public String name = null;
            public Drawable iconDrawable = null;
            public int iconRes = 0;
            public String cost = null;
            public boolean disabled = false;
            public boolean showBadge = false;
            public String channelId = null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayMethodViewHolder holder = null;

            if (null == convertView) {
                int itemViewId = CommonUtils.getResourceId(context, "layout", "jjgamesdk_payment_item");
                // Inflating with a null parent means the layout params of the row's XML root are
                // not applied.
                convertView = inflater.inflate(itemViewId, null);

                holder = new PayMethodViewHolder();

                int viewId = CommonUtils.getResourceId(context, "id", "jjgmsdk_payitem_icon");
                holder.icon = (ImageView)convertView.findViewById(viewId);

                viewId = CommonUtils.getResourceId(context, "id", "jjgmsdk_payitem_paymethod_tv");
                holder.payName = (TextView)convertView.findViewById(viewId);

                viewId = CommonUtils.getResourceId(context, "id", "jjgmsdk_payitem_cost_tv");
                holder.costText = (TextView)convertView.findViewById(viewId);

                viewId = CommonUtils.getResourceId(context, "id", "jjgmsdk_payitem_extra_tv");
                holder.extraText = (TextView)convertView.findViewById(viewId);

                viewId = CommonUtils.getResourceId(context, "id", "jjgmsdk_payitem_eca_icon");
                holder.ecaIcon = (ImageView)convertView.findViewById(viewId);

                convertView.setTag(holder);
            } else {
                holder = (PayMethodViewHolder)convertView.getTag();
            }

            PayItem itemObj = items.get(position);

            // A set iconDrawable takes precedence over iconRes; the entries built in this file use
            // only iconRes.
            if (null == itemObj.iconDrawable) {
                holder.icon.setImageResource(itemObj.iconRes);
            } else {
                holder.icon.setImageDrawable(itemObj.iconDrawable);
            }

            // Null texts become empty strings so a recycled row never keeps a previous item's
            // text.
            holder.payName.setText(null == itemObj.name ? "" : itemObj.name);
            holder.costText.setText(null == itemObj.cost ? "" : itemObj.cost);

            String extraStr = "";
            if (CommonUtils.isNullOrEmpty(extraStr)) {
                holder.extraText.setVisibility(View.GONE);
            } else {
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText(extraStr);
            }

            if (itemObj.showBadge) {
                holder.ecaIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space, so rows stay aligned whether or not a badge
                // shows.
                holder.ecaIcon.setVisibility(View.INVISIBLE);
            }

            if (itemObj.disabled) {
                holder.payName.setTextColor(Color.GRAY);
                holder.costText.setTextColor(Color.GRAY);
                holder.extraText.setTextColor(Color.GRAY);
            }

            return convertView;
        }
    }
}
