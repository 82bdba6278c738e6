// Stand-in for the Alibaba number-authentication SDK (com.mobile.auth.gatewayauth, not served): a view the
// app adds to the carrier's sign-in page, with where it goes and what a click on it does.
package com.mobile.auth.gatewayauth;

public class AuthRegisterViewConfig {
    private final int rootViewId;
    private final CustomInterface customInterface;

    AuthRegisterViewConfig(int rootViewId, CustomInterface customInterface) {
        this.rootViewId = rootViewId;
        this.customInterface = customInterface;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    public static class Builder {
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(rootViewId, customInterface);
        }
    }
}
