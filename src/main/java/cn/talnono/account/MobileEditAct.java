/*
 * Same edit screen as EditorEditAct, but done only accepts non-empty text that
 * AppUtils.isMobileNumber also accepts.
 */
package cn.talnono.account;

import app.util.AppUtils;

public class MobileEditAct extends EditorEditAct {
    @Override
    protected boolean isInputValid() {
        boolean valid = super.isInputValid();

        if (valid) {
            if (!AppUtils.isMobileNumber(content)) {
                showMessage("手机号不符合规则");

                valid = false;
            }
        }

        return valid;
    }
}
