package cn.talnono.pay;

/**
 * The instalment lender's web page, opened with the encrypted, signed request as "url". As for
 * {@link CMBCCH5Act}, the lender's gateway is not part of this build: the request is shown and the pay stays
 * unpaid.
 */
public class TempleLibraryInInstallmentAct extends CMBCCH5Act {
}
