/*
 * Adapts the view's onSaved callback to an RxJava Consumer: each value received is cast to String
 * and passed on, so a non-String value throws ClassCastException.
 */
package com.garlelio.app.instantreader;

import io.reactivex.functions.Consumer;

final class SavedUrlConsumer implements Consumer {
  private final InstantReaderContract.ReaderView view;

  private SavedUrlConsumer(InstantReaderContract.ReaderView view) {
    this.view = view;
  }

  static Consumer create(
      InstantReaderContract.ReaderView view) {
    return new SavedUrlConsumer(view);
  }

  @Override public void accept(Object o) {
    view.onSaved((String) o);
  }
}
