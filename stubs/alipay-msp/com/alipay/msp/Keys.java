/* Stand-in for Keys of Alipay's payment sample code (com.alipay.msp, which apps copy and no registry serves): the
 * merchant's RSA keys, which the pay screen takes from its pay parameters. */
package com.alipay.msp;

public final class Keys {
    /** The merchant's private key (PKCS#8, Base64). */
    public static String PRIVATE;
    /** Alipay's public key (Base64). */
    public static String PUBLIC;

    private Keys() {
    }
}
