/*
 * Builds and drives the reader's top toolbar: it finds the buttons in the toolbar layout and wires
 * each click either to a ReaderMenuActions callback or to the active text selection. It also
 * builds an id-ordered list of popup menu items whose isVisible checks read live state. The shared
 * state is the current selection and the annotations view; startSelection, endSelection and
 * setAnnotationsView change it and then call updateViews, which restyles the toolbar, refreshes
 * the archive and favorite buttons and chooses which buttons show. The overflow button opens a
 * MenuPopup built from the sorted list, while addMenuItems, prepareMenu and handleMenuItem expose
 * the same items through an Android Menu keyed by the same ids. The constructor runs setUpViews,
 * so the view fields and menu items are filled before any other method is called.
 */
package com.garlelio.app.reader;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.reader.annotation.ItemAnnotationsView;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.drawable.MorphIconDrawable;
import com.garlelio.util.android.view.CheckableImageButton;
import com.garlelio.util.android.view.MenuPopup;
import com.garlelio.util.android.view.NavIconButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registered as the selection listener, so a text selection in the reader switches the bar into
 * selection mode; it also supplies the reader UI trigger as analytics action context.
 */
public class ReaderAppBar implements SelectionHandler.SelectionListener, ActionContextProvider {

	/**
	 * Interface between the reader app bar views and the reader to execute the menu action
	 */
	public interface ReaderMenuActions {
		void archive();

		void addToList();

		void addTags();

		void delete();

		void setFavorite(boolean isFavorite);

		void showStyleSettings();

		void refresh();

		void switchView(int viewType);

		void share(boolean isActionButton);

		void listen();

		void recommend(boolean recommend);

        void showAnnotations();
    }

	protected ReaderFragment fragment;
	protected LayoutInflater inflater;
	protected View rootView;
	protected ReaderToolbarLayout toolbarLayout;

	protected StyledToolbar toolbar;
	protected NavIconButton navButton;
    protected StyledIconButton archiveButton;
 	protected StyledIconButton addButton;
    protected StyledIconButton favoriteButton;
	protected StyledIconButton shareButton;
	protected StyledIconButton copyButton;
	protected StyledIconButton highlightButton;
    protected StyledIconButton recommendButton;
	protected StyledIconButton styleButton;
	protected StyledIconButton overflowButton;
	/**
	 * Replaced with a new popup on every overflow click.
	 */
	protected MenuPopup overflowMenu;


	private TextView titleView;
	private final ReaderMenuActions actions;
	/**
	 * Keyed by menu item id; handleMenuItem uses it for lookup, and the overflow click uses it to
	 * drop the switch item for the current view.
	 */
	private final SparseArray<com.garlelio.util.android.view.PopupMenuItem> menuItems = new SparseArray<>();
	/**
	 * The same items sorted by id, which sets the order in both the popup and the Android Menu.
	 */
	private final List<com.garlelio.util.android.view.PopupMenuItem> menuItemList = new ArrayList<>();
	/**
	 * Non-null while a text selection is active; most item visibility checks and several button
	 * clicks branch on it.
	 */
	private SelectionHandler.Selection selection;
	/**
	 * Only read in this code and initialised to true, so the favorite button stays hidden and the
	 * favorite and unfavorite items are added to the menu.
	 */
	private boolean favoritesInMenu = true;
	/**
	 * Ids recorded while the items are built, so the overflow click can find the view-switch
	 * items.
	 */
	private int articleViewId;
	private int webViewId;
    /**
     * Non-null while the annotations overlay is open; it changes the nav button's behaviour and
     * hides most buttons.
     */
    private ItemAnnotationsView annotationsView;


    public ReaderAppBar(ReaderFragment fragment, ReaderToolbarLayout toolbarLayout, View rootView, ReaderMenuActions actions) {
		this.fragment = fragment;
		this.rootView = rootView;
		this.toolbarLayout = toolbarLayout;
		this.actions = actions;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		// Runs last because setUpViews ends in updateViews, which reads fragment, toolbarLayout
		// and actions.
		setUpViews();
	}

	public void setUpViews() {
		toolbar = (StyledToolbar) toolbarLayout.findViewById(R.id.top_toolbar);
		toolbar.setIsTopToolbar(true);

        titleView = (TextView) toolbarLayout.findViewById(R.id.app_bar_title);
        // The title stays hidden until the annotations overlay sets it.
        titleView.setVisibility(View.GONE);

		navButton = com.garlelio.sdk.util.view.AppBarUtil.getNavButton(fragment);
		navButton.getNavIcon().setShape(MorphIconDrawable.ARROW_SHAPE, MorphIconDrawable.MorphMode.NONE);
		navButton.setContentDescription(navButton.getResources().getText(R.string.lb_tooltip_up));
		navButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Priority order: an active selection is closed first, then an open annotations
				// view, and only then does the reader navigate up.
				if (selection != null) {
					finishSelection();
                } else if (annotationsView != null) {
                    fragment.closeAnnotations();
				} else {
					fragment.navigateUp(UiTrigger.READER);
				}
			}
		});

		archiveButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_archive);
		archiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.archive();
			}
		});
		archiveButton.setCheckedUseSourceImage(true);

        addButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.addToList();
            }
        });

        favoriteButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = ((CheckableImageButton) v).isChecked();
                actions.setFavorite(enabled);
            }
        });
        favoriteButton.setCheckedUseSourceImage(true);
		favoriteButton.setCheckable(true);
		// While favoritesInMenu is true the button is gone and favoriting goes through the two
		// menu items.
		favoriteButton.setVisibility(favoritesInMenu ? View.GONE : View.VISIBLE);

        shareButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// During a selection the selected text is shared instead of the whole item, and
				// the selection is finished.
				if (selection != null) {
					selection.share();
					selection.finish();
				} else {
					actions.share(true);
				}
			}
        });

        copyButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_copy);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateViews shows this button only while a selection is active, so selection is
				// set whenever it can be clicked.
				selection.copy();
				selection.finish();
			}
		});

        highlightButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_highlight);
		highlightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selection.highlight();
				// finishSelection also clears the local selection and restores the nav arrow,
				// rather than only calling selection.finish as share and copy do.
				finishSelection();
			}
		});

        recommendButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_recommend);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (selection != null) {
					selection.recommend();
					selection.finish();
				} else {
					actions.recommend(true);
				}
			}
        });

        styleButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_style);
		styleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.showStyleSettings();
            }
		});
		// On non-tablets the style button is removed and the field set to null; applyStyle
		// null-checks it, and a display settings menu item is added further down instead.
		if (!hasStyleSettings()) {
			ViewMargins.removeFromParent(styleButton);
			styleButton = null;
        }

		boolean overflowSupported = AndroidVersion.supportsOverflowMenu();
		overflowButton = (StyledIconButton) toolbar.findViewById(R.id.app_bar_overflow);
		overflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// copy menu items
				List<com.garlelio.util.android.view.PopupMenuItem> items = new ArrayList<>();
				items.addAll(menuItemList);

				// remove current article view menu item
				if (fragment.getViewType() == ReaderFragment.VIEW_ARTICLE) {
					items.remove(menuItems.get(articleViewId));
				} else {
					items.remove(menuItems.get(webViewId));
				}
				overflowMenu = new MenuPopup(fragment.getActivity(), items);
				overflowMenu.show(overflowButton);
			}
		});
		if (!overflowSupported) {
			ViewMargins.removeFromParent(overflowButton);
			overflowButton = null;
        }

        // Fill menu items
		int id = 4;

		// MORE MENU ITEMS
		// collect menu items here
		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_switch_to_article, R.drawable.ic_readermenu_articleview) {
			@Override
			public void onSelected() { actions.switchView(ReaderFragment.VIEW_ARTICLE); }
			@Override
			public boolean isVisible() {
				return (fragment.getViewType() == ReaderFragment.VIEW_WEB
						&& selection == null);
            }
		});
		// Saved before the increment so the id matches the item just added.
		articleViewId = id;
		id++;

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_switch_to_web, R.drawable.ic_readermenu_webview) {
			@Override
			public void onSelected() { actions.switchView(ReaderFragment.VIEW_WEB); }
			@Override
			public boolean isVisible() {
				return (fragment.getViewType() == ReaderFragment.VIEW_ARTICLE
						&& selection == null);
            }
		});
		webViewId = id;
		id++;

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_refresh, R.drawable.ic_readermenu_refresh) {
			@Override
			public void onSelected() { actions.refresh();  }
			@Override
			public boolean isVisible() {
				return selection == null;
			}
		});
		id++;

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_add_tags, R.drawable.ic_readermenu_tag) {
			@Override
			public void onSelected() { actions.addTags(); }
			@Override
			public boolean isVisible() {
				return fragment.getItem() != null && selection == null;
            }
		});
		id++;

		if (favoritesInMenu) {
			menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_favorite, R.drawable.ic_readermenu_favorite) {
				@Override
				public void onSelected() {
					// Checking the button first means the next isVisible calls hide this item and
					// show unfavorite.
					favoriteButton.setChecked(true);
					actions.setFavorite(true);
				}

				@Override
				public boolean isVisible() {
					// Exactly one of favorite and unfavorite is visible when an item is loaded,
					// chosen by the favorite button's checked state.
					return fragment.getItem() != null && !favoriteButton.isChecked() && selection == null;
				}
			});
			id++;

			menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_unfavorite, R.drawable.toolbar_favorite) {
						@Override
						public void onSelected() {
							favoriteButton.setChecked(false);
							actions.setFavorite(false);
						}
						@Override
						public boolean isVisible() {
							return fragment.getItem() != null && favoriteButton.isChecked() && selection == null;
						}
					});
			id++;
		}

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_delete, R.drawable.ic_readermenu_delete) {
			@Override
			public void onSelected() { actions.delete(); }
			@Override
			public boolean isVisible() {
				// Hidden when no item is loaded, when the item's status is 3 or deleted, or while
				// a selection is active.
				return fragment.getItem() != null
						&& fragment.getItem().getStatus() != 3 && fragment.getItem().getStatus() != Item2.STATUS_DELETED
						&& selection == null;
            }
		});
		id++;

        menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_annotations, R.drawable.ic_annotations) {
			@Override
			public void onSelected() { actions.showAnnotations(); }
			@Override
			public boolean isVisible() {
                return fragment.getItem() != null && isArticleView() && selection == null;
            }
		});
        id++;

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_listen, R.drawable.ic_readermenu_listen) {
			@Override
			public void onSelected() { actions.listen();  }
			@Override
			public boolean isVisible() { return fragment.getViewType() != 3 && selection == null; }
		});
		id++;

		// insert display settings if not already visible
		if (!hasStyleSettings()) {
			menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_display_settings, R.drawable.ic_readermenu_displaysettings) {
						@Override public void onSelected() { actions.showStyleSettings(); }
						@Override public boolean isVisible() { return selection == null; }
					});
			id++;
		}

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.mu_report_article_view, R.drawable.ic_readermenu_articleproblem) {
			@Override
			public void onSelected() {
				com.garlelio.sdk.analytics.report.ArticleViewReport.show(fragment.getReportData(), fragment.getActivity());
			}
			@Override
			public boolean isVisible() {
				return fragment.getViewType() != 3 && selection == null;
			}
		});
		id++;

		////// SELECTION MENU ITEMS
		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.ac_web_search, 0) {
            @Override
            public void onSelected() {
                selection.webSearch();
                selection.finish();
            }

            @Override
            public boolean isVisible() {
                return selection != null;
            }
        });
		id++;

		menuItems.put(id, new com.garlelio.util.android.view.PopupMenuItem(id, R.string.ac_select_all, 0) {
			@Override
			public void onSelected() {
				selection.selectAll();
			}

			@Override
			public boolean isVisible() {
				return selection != null;
			}
		});

		// SparseArray returns values in ascending key order, so the list is already in id order
		// before it is sorted.
		for (int i = 0; i < menuItems.size(); i++) {
			menuItemList.add(menuItems.valueAt(i));
		}

		Collections.sort(menuItemList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareById((com.garlelio.util.android.view.PopupMenuItem) o1, (com.garlelio.util.android.view.PopupMenuItem) o2);
			}

			public int compareById(com.garlelio.util.android.view.PopupMenuItem obj1, com.garlelio.util.android.view.PopupMenuItem obj2) {
				// Ids are small positive ints, so the subtraction cannot overflow.
				return Integer.signum(obj1.id - obj2.id);
			}
		});
        // Applies the initial style and visibility for the loaded item and view type.
        updateViews();
    }
    


    @Override
    public ActionContext getActionContext() {
        // A new context is built on each call, always tagged with the reader UI trigger.
        return new ActionContext.Builder().ui(UiTrigger.READER.getValue()).build();
    }

	/**
	 * Update the visibility and style of the views depending on state.
	 * <p/>
	 * This is based on a modal view paradigm where during a selection or an overlay view, more icons are permitted
	 * to appear for the duration the modal overlay is in.
	 */
	public void updateViews() {
		// refreshButtons picks add or archive and sets favorite visibility first; the selection
		// and annotations branches below then override those choices, while the plain branch
		// leaves them as set.
		applyStyle();
		refreshButtons();

        if (selection != null) {
            ViewMargins.setVisible(false, addButton, favoriteButton, archiveButton, styleButton, titleView);
            ViewMargins.setVisible(true, copyButton, overflowButton, recommendButton, shareButton);
            // Highlighting is offered only in article view.
            ViewMargins.setVisible(isArticleView(), highlightButton);
            titleView.setText(null);
        } else {
            if (annotationsView != null) {
                titleView.setText(R.string.mu_annotations);
                ViewMargins.setVisible(true, titleView);
                // With annotations open only the nav button and the title remain.
                ViewMargins.setVisible(false, copyButton, highlightButton, addButton, favoriteButton, archiveButton, recommendButton,
                        shareButton, styleButton, overflowButton);
            } else {
                ViewMargins.setVisible(false, copyButton, highlightButton, titleView);
                ViewMargins.setVisible(true, overflowButton, recommendButton, shareButton);
                ViewMargins.setVisible(hasStyleSettings(), styleButton);
                titleView.setText(null);
            }
        }
	}

	public void applyStyle() {
		// When styling is disabled, the toolbar style, style icon and status bar mode are left
		// unchanged.
		if (fragment.isToolbarStylingDisabled()) {
			return;
		}

		int pageType = fragment.getViewType();
		// View type 3 swaps the style icon and selects status bar mode 2.
		boolean isWebLight = pageType == 3;

		if (styleButton != null) {
			styleButton.setImageResource(isWebLight ?
							R.drawable.toolbar_brightness_up :
							R.drawable.toolbar_styles);
        }
        int style;

        if (pageType == ReaderFragment.VIEW_WEB) {
            style = com.garlelio.util.android.appbar.AppBarStyle.WEB;
            toolbarLayout.showToolbars(false, true);
            // The web view uses status bar mode 1; other views use 2 for type 3 and 0 otherwise.
            fragment.getReaderState().setWebStatusBarMode(1);
        } else {
            style = com.garlelio.util.android.appbar.AppBarStyle.DEFAULT;
		    fragment.getReaderState().setWebStatusBarMode(isWebLight ? 2 : 0);
        }

        // An active selection overrides the page-based style.
        style = selection != null ? com.garlelio.util.android.appbar.AppBarStyle.SELECTION : style;
        toolbar.setStyle(style);
	}

	public void refreshButtons() {
		updateArchiveButton();
		updateFavoriteButton();
	}

	public void updateArchiveButton() {
		Item2 item = fragment.getItem();
		// An item that is in the list shows archive; any other item, or no item at all, shows add.
		if (item != null && item.isInList()) {
			addButton.setVisibility(View.GONE);
			archiveButton.setVisibility(View.VISIBLE);
		} else {
			archiveButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
		// Archive is always reset to unchecked after a refresh.
		archiveButton.setChecked(false);
	}

	private void updateFavoriteButton() {
		// Re-applied on every refresh in case something else changed the button's visibility.
		favoriteButton.setVisibility(favoritesInMenu ? View.GONE : View.VISIBLE);

		Item2 item = fragment.getItem();
		if (item != null) {
			// With no item the button is unchecked, so the favorite item's check still fails on
			// the null item.
			favoriteButton.setChecked(item.isFavorite());
		} else {
			favoriteButton.setChecked(false);
        }
	}

	/**
	 * Whether the favorite button is checked.
	 */
	public boolean isFavorite() {
		return favoriteButton.isChecked();
	}

	public View getStyleButton() {
		return styleButton;
	}

	public void addMenuItems(Menu menu) {
		for (com.garlelio.util.android.view.PopupMenuItem mi: menuItemList) {
			// The id is used as both the item id and the order, so the Menu keeps the same order
			// as the popup.
			menu.add(mi.groupId, mi.id, mi.id, mi.title)
					.setIcon(mi.icon);
		}
	}

	/**
	 * Hides the menu groups -1 and -2, then updates the enabled and visible state of each reader menu item.
	 */
	public void prepareMenu(Menu menu) {
		menu.setGroupVisible(-1, false);
		menu.setGroupVisible(-2, false);

		for (com.garlelio.util.android.view.PopupMenuItem mi: menuItemList) {
			// findItem expects addMenuItems to have run on this menu; for an id that was never
			// added it returns null.
			menu.findItem(mi.id)
					.setEnabled(mi.isEnabled())
					.setVisible(mi.isVisible());
		}
	}

	public boolean handleMenuItem(MenuItem item) {
		// Ids that do not belong to this bar return false so that the caller can handle them.
		com.garlelio.util.android.view.PopupMenuItem mi = menuItems.get(item.getItemId());
		if (mi != null) {
			mi.onSelected();
			return true;
		}
		return false;
	}

	@Override
	public void startSelection(SelectionHandler.Selection selection) {
		this.selection = selection;
		// The nav icon morphs to a close shape, and the nav click will then end the selection.
		navButton.getNavIcon().setShape(MorphIconDrawable.CLOSE_SHAPE, MorphIconDrawable.MorphMode.MORPH_FLIP_FORWARD);
		updateViews();
		toolbarLayout.showToolbars(false, true);
	}

	/**
	 * End a selection if there is one running. If there is no selection, this has no effect.
	 */
	@Override
	public void endSelection() {
		// Repeated calls after the first are ignored, so the icon does not morph back twice.
		if (selection == null) {
			return;
		}
		selection = null;
		navButton.getNavIcon().setShape(MorphIconDrawable.ARROW_SHAPE, MorphIconDrawable.MorphMode.MORPH_FLIP_BACKWARD);
		updateViews();
	}

    /**
     * Finish the selection and then end it.
     */
    private void finishSelection() {
	    // Does nothing when there is no selection.
	    if (selection != null) {
            selection.finish();
            endSelection();
        }
    }
	
	@Override
	public boolean isArticleView() {
		return fragment.getViewType() == ReaderFragment.VIEW_ARTICLE;
	}

	private boolean hasStyleSettings() {
		// Style settings get their own button only on tablets.
		return DensityUtils.isTablet();
	}

    public void setAnnotationsView(ItemAnnotationsView annotationsView) {
        // Setting the same view again is ignored, avoiding a repeated icon morph and refresh.
        if (annotationsView == this.annotationsView) {
            return;
        }
        this.annotationsView = annotationsView;
        if (this.annotationsView != null) {
            navButton.getNavIcon().setShape(MorphIconDrawable.CLOSE_SHAPE, MorphIconDrawable.MorphMode.MORPH_FLIP_FORWARD);
        } else {
            navButton.getNavIcon().setShape(MorphIconDrawable.ARROW_SHAPE, MorphIconDrawable.MorphMode.MORPH_FLIP_BACKWARD);
        }
        updateViews();
    }

	/**
	 * Always 0 for this bar.
	 */
	public int getContentOffset() {
		return 0;
	}

}
