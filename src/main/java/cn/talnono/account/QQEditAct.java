/*
 * Adds a QQ-number format check to the editor's validation, run only after the base checks pass.
 */
package cn.talnono.account;

import app.util.AppUtils;

public class QQEditAct extends EditorEditAct {
    @Override
    protected boolean isInputValid() {
        boolean isQQ = super.isInputValid();
        if (isQQ && !AppUtils.isQQ(content)) {
            showMessage("QQ号不符合规则");
            return false;
        }
        return isQQ;
    }
}
