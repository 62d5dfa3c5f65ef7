/*
 * Callback interface whose one method receives a changed value of type T.
 */
package com.cyvelix.friends.util;

public interface VariableChangeListener<T> {
	void onVariableChanged(T value);
}
