/*
 * Empty interface that declares no methods and adds no behaviour.
 */
package com.taldario.framework.inte;

public interface IInti {
}
