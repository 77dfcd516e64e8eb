/*
 * Connects an AnnotationView to its layout: the constructor finds each required view by id and
 * stores it in the view's fields, attaches debounced click listeners that call the delete, share
 * and recommend handlers, and reads the highlight color and the three pixel sizes from resources.
 * unbind reverses this once, clearing those view fields and removing the click listeners; a second
 * call throws.
 */
package com.garlelio.app.reader.annotation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.view.model.item.AbstractPostItemView;

public class AnnotationView_ViewBinding implements Unbinder {
  private AnnotationView target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View deleteView;

  private View shareView;

  private View recommendView;

  public AnnotationView_ViewBinding(final AnnotationView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given field description when the id is missing, rather
    // than leaving a null field.
    target.selection = Utils.findRequiredViewAsType(source, R.id.selection, "field 'selection'", TextView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item, "field 'itemView'", AbstractPostItemView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.paddedDivider = Utils.findRequiredView(source, R.id.padded_divider, "field 'paddedDivider'");
    target.darkerDivider = Utils.findRequiredView(source, R.id.darker_divider, "field 'darkerDivider'");
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDeleteClick'");
    deleteView = view;
    // The debouncing listener keeps rapid repeat taps from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.recommend, "method 'onRecommendClick'");
    recommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecommendClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Resource values are resolved from the source view's context; the sizes come back as whole
    // pixels.
    target.highlightBackground = android.support.v4.content.ContextCompat.getColorStateList(context, R.color.highlight_bg);
    target.highlightMargin = res.getDimensionPixelSize(R.dimen.highlight_line_margin);
    target.highlightHorizontalLinePadding = res.getDimensionPixelSize(R.dimen.highlight_horizontal_line_padding);
    target.highlightLineSpacingExtra = res.getDimensionPixelSize(R.dimen.highlight_line_spacing_extra);
  }

  @Override
  public void unbind() {
    AnnotationView target = this.target;
    // target being null means unbind already ran, so a second unbind throws instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selection = null;
    target.itemView = null;
    target.divider = null;
    target.paddedDivider = null;
    target.darkerDivider = null;

    // Removing the listeners stops clicks from reaching the now-detached target.
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    recommendView.setOnClickListener(null);
    recommendView = null;
  }
}
