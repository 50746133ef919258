/*
 * Callback that receives a task value of type T and its result of type U.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

public interface AsyncTaskListener<T,U> {

   public void onTaskComplete(T t,U result);
}
