package com.garlelio.app.instantreader;

import a.a.d.e_2;

final class SavedUrlConsumer implements e_2 {
  private final InstantReaderContract.ReaderView view;

  private SavedUrlConsumer(InstantReaderContract.ReaderView view) {
    this.view = view;
  }

  static e_2 create(
      InstantReaderContract.ReaderView view) {
    return new SavedUrlConsumer(view);
  }

  /**
   * Each value must be a String; anything else throws ClassCastException before onSaved runs.
   */
  @Override public void a(Object o) {
    view.onSaved((String) o);
  }
}
