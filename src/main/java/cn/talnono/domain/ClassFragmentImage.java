package cn.talnono.domain;

import java.io.Serializable;

/**
 * One picture of the class page's image row, parsed from the class page data; nothing reads its
 * fields yet, so none are kept.
 */
public class ClassFragmentImage implements Serializable {
}
