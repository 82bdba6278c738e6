package app.util;

/** 支付宝支付参数，由下单接口返回后填入 */
public class AlipayConfig {
    public static String privateKey;
    public static String publicKey;
    public static String notifyUrl;
    public static String defaultPartner;
    public static String defaultSeller;
}
