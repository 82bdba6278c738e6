package com.prisavan.activities;

/**
 * The base of the screens that name {@code BaseActivity} in this package: {@link BaseApiActivity}, whose requests,
 * dialogs and player window they use, under the name they call it by.
 */
public class BaseActivity extends BaseApiActivity {
}
