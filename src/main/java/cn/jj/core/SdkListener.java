package cn.jj.core;

// 支付对外注册监听器
public interface SdkListener {
}
