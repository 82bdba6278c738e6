package cn.talnono.pay;

/**
 * China Merchants Bank's credit-card application page, opened from the wallet. As for {@link CMBCCH5Act}, the
 * bank's site is not part of this build: the page opens with no request to show and no card is applied for.
 */
public class CMBCCreditCardOpeningAct extends CMBCCH5Act {
}
