/*
 * Declares no methods; ViewActionsFactory stores one instance.
 */
package com.garlelio.sdk2.view;

public interface ContextHolder {

}
