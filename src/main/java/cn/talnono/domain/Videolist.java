package cn.talnono.domain;

import java.io.Serializable;

/**
 * A video entry of a purchase detail; nothing reads its fields, so none are kept.
 */
public class Videolist implements Serializable {
}
