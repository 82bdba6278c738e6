/*
 * Serializable contract for any item that supplies a name through getName.
 */
package cn.talnono.domain;

import java.io.Serializable;

public interface WheelItem extends Serializable {

	public String getName();
}
