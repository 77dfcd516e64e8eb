/*
 * Describes the actions an attribution offers: a numeric type, an optional default action, left
 * and right icon loaders, an optional extra view factory and an ordered list of further actions.
 * Instances are made only through the nested Builder, whose setters chain. Its build() passes the
 * builder to the constructor, which copies the collected actions into a list of its own. Equality
 * and hashing use only the type, the default action and the action list.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AttributionActions {

    private final int type;
    private final AttributionType defaultAction;
    private final Attribution.IconLoader leftIcon;
    private final Attribution.IconLoader rightIcon;
    private final AttributionViewFactory extraView;
    /**
     * Filled once in the constructor from the builder's list, so later builder calls do not reach
     * a built instance.
     */
    private final ArrayList<AttributionType> actions = new ArrayList<>();


    private AttributionActions(Builder builder) {
        this.type = builder.type;
        this.defaultAction = builder.defaultAction;
        this.leftIcon = builder.leftIcon;
        this.rightIcon = builder.rightIcon;
        this.actions.addAll(builder.actions);
        this.extraView = builder.extraView;
    }

    public int getType() {
        return type;
    }

    public AttributionType getDefaultAction() {
        return defaultAction;
    }

    public Attribution.IconLoader getLeftIcon() {
        return leftIcon;
    }

    public Attribution.IconLoader getRightIcon() {
        return rightIcon;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this instance's actions
     * and its equals and hashCode results.
     */
    public ArrayList<AttributionType> getActions() {
        return actions;
    }

    public AttributionViewFactory getExtraView() {
        return extraView;
    }

    /**
     * Icons and the extra view are not compared: two sets with equal type, default action and
     * action list are equal even when their icons differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttributionActions that = (AttributionActions) o;

        if (type != that.type) return false;
        if (defaultAction != null ? !defaultAction.equals(that.defaultAction) : that.defaultAction != null)
            return false;
        return !(actions != null ? !actions.equals(that.actions) : that.actions != null);

    }

    /**
     * Uses the same three fields as equals; for example type -2, no default action and an empty
     * list (list hash 1) give 31 * (31 * -2 + 0) + 1 = -1921.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (defaultAction != null ? defaultAction.hashCode() : 0);
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        return result;
    }

    protected static class Builder {
        private final int type;
        private AttributionType defaultAction;
        private Attribution.IconLoader leftIcon;
        private Attribution.IconLoader rightIcon;
        private AttributionViewFactory extraView;
        private final List<AttributionType> actions = new ArrayList<>();

        protected Builder(int type) {
            this.type = type;
        }

        public Builder setLeftIcon(Attribution.IconLoader leftIcon) {
            this.leftIcon = leftIcon;
            return this;
        }

        /**
         * Wraps a drawable resource in an IconLoader that resolves it from the given Context and
         * calls back at once during load.
         */
        public Builder setLeftIconRes(final int resId) {
            return setLeftIcon(new Attribution.IconLoader() {
                @Override
                public void load(Context c, Attribution.DrawableCallback callback) {
                    callback.onDrawable(c.getResources().getDrawable(resId));
                }
            });
        }

        public Builder setRightIcon(Attribution.IconLoader rightIcon) {
            this.rightIcon = rightIcon;
            return this;
        }

        public Builder setRightIconRes(final int resId) {
            return setRightIcon(new Attribution.IconLoader() {
                @Override
                public void load(Context c, Attribution.DrawableCallback callback) {
                    callback.onDrawable(c.getResources().getDrawable(resId));
                }
            });
        }

        public Builder setDefaultAction(AttributionType defaultAction) {
            this.defaultAction = defaultAction;
            return this;
        }

        public Builder addAction(AttributionType action) {
            actions.add(action);
            return this;
        }

        public Builder setExtraView(AttributionViewFactory extraView) {
            this.extraView = extraView;
            return this;
        }

        public AttributionActions build() {
            return new AttributionActions(this);
        }
    }
}
