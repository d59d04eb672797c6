/*
 * Adapts the Android TextWatcher interface to a listener that is also given the watched view, so
 * one listener can serve several fields and tell which one changed.
 */
package com.renvaro.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class BasicTextWatcher implements TextWatcher 
{
    
  /**
   * Same as the TextWatcher callbacks, but each one also receives the view given at construction.
   */
  public interface TextChangedListener
  {
    void afterTextChanged(View watchedView,Editable editable);
    void beforeTextChanged(View watchedView,CharSequence s, int start, int count, int after);
    void onTextChanged(View watchedView,CharSequence s, int start, int before, int count);
  }
  
  private TextChangedListener _listener;
  private View _watchedView;
  
  public BasicTextWatcher(TextChangedListener listener,View watchedView) {
      _listener=listener;
      _watchedView=watchedView;
  }
  
  /* (non-Javadoc)
   * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
   */
  @Override
  public void afterTextChanged(Editable editable) {
       // Changing the Editable inside this callback fires the watcher's callbacks again.
       _listener.afterTextChanged(_watchedView,editable);
  }

  /* (non-Javadoc)
   * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
       _listener.beforeTextChanged(_watchedView,s, start, count, after);
  }

  /* (non-Javadoc)
   * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
       _listener.onTextChanged(_watchedView,s, start, before, count);
  }

}
