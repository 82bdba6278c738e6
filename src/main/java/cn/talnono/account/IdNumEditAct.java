/*
 * Same edit screen as EditorEditAct, but done only accepts non-empty text that AppUtils.isIdCard
 * also accepts.
 */
package cn.talnono.account;

import app.util.AppUtils;

public class IdNumEditAct extends EditorEditAct {
    @Override
    protected boolean isInputValid() {
        boolean valid = super.isInputValid();

        if (valid) {
            if (!AppUtils.isIdCard(content)) {
                showMessage("身份证号不符合规则");

                valid = false;
            }
        }

        return valid;
    }
}
