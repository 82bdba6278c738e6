/*
 * Holds app-wide keys and identifiers: most are read from string resources when the class is first
 * initialized, the rest start empty or false as public mutable statics. Class initialization reads
 * resources through x.app(), so it depends on x.Ext.init having run, which App.initXUtils does in
 * onCreate.
 */
package cn.talnono;

import org.xutils.x;

public class AppKeys {
    public static boolean debugMode;
    public static boolean releaseMode;
    public static boolean testMode;
    /**
     * These start empty and any code may assign them at runtime.
     */
    public static String sessionKey = "";
    public static String cacheKey = "";
    public static String localKey = "";
    public static String remoteKey = "";
    public static String extraKey = "";
    public static String spareKey = "";


    /**
     * Read once during class initialization and never reassigned.
     */
    public static final String pwdKey = x.app().getResources().getString(R.string.PWDKEY);
    public static final String desKey = x.app().getResources().getString(R.string.DESKEY);
    public static final String token = x.app().getResources().getString(R.string.TOKEN);
    public static final String sdkAppId = x.app().getResources().getString(R.string.sSdkAppId);
    public static final String consultAppId = x.app().getResources().getString(R.string.consultAppId);
    public static final String accountType = x.app().getResources().getString(R.string.sAccountType);


    /**
     * Unlike the fields above these are not final, so other code may replace them after loading.
     */
    public static String wxAppId = x.app().getResources().getString(R.string.WX_APP_ID1);
    public static String wxSecret = x.app().getResources().getString(R.string.WX_SECRET1);
    public static String wxParentKey = x.app().getResources().getString(R.string.app_wx_parent_key1);
    public static String txParentKey = x.app().getResources().getString(R.string.app_tx_parent_key1);

    public static String cmbKey = x.app().getResources().getString(R.string.CMBkey);
    public static String cmbBranchNo = x.app().getResources().getString(R.string.CMBbranchNo);
    public static String cmbMerchantNo = x.app().getResources().getString(R.string.CMBmerchantNo);


    public static String libraryMd5 = x.app().getResources().getString(R.string.TempleLibraryMD5);
    public static String libraryAes = x.app().getResources().getString(R.string.TempleLibraryAES);
    public static String libraryMerchant = x.app().getResources().getString(R.string.TempleLibrarymerchant);

}
