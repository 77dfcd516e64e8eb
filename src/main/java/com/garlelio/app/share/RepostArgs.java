/*
 * Wraps the repost inputs, which are the post, the shared item and the UI context, in one Bundle
 * that travels unchanged between Intent extras, fragment arguments and Parcels. create fills the
 * bundle. putInto and fromIntent move it through an Intent under one extra key, setArgsOn and
 * fromFragment do the same through fragment arguments, and the getters read the keys back.
 */
package com.garlelio.app.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.android.BundleArgs;

public class RepostArgs implements Parcelable {

    public static final Parcelable.Creator<RepostArgs> CREATOR = new Parcelable.Creator<RepostArgs>() {
        @Override
        public RepostArgs createFromParcel(Parcel in) {
            return new RepostArgs(in);
        }

        @Override
        public RepostArgs[] newArray(int size) {
            return new RepostArgs[size];
        }
    };

    private final Bundle bundle;

    public static RepostArgs create(SocialPost post, Item2 item, UiContext uiContext) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("post", post);
        // The item is stored as its own nested Bundle, so getItem builds a new ShareItem from it
        // on each call rather than returning a stored object.
        bundle.putBundle("item", new ShareActions.ShareItem(item, null).toBundle());
        bundle.putParcelable("uiContext", uiContext);
        return new RepostArgs(bundle);
    }

    public static void setArgsOn(RepostArgs args, RepostFragment fragment) {
        fragment.setArguments(args.bundle);
    }

    public static void putInto(RepostArgs args, Intent intent) {
        intent.putExtra("extra.repost_args", args.bundle);
    }

    public static RepostArgs fromIntent(Intent intent) {
        return new RepostArgs(intent.getBundleExtra("extra.repost_args"));
    }

    public static RepostArgs fromFragment(RepostFragment fragment) {
        return new RepostArgs(fragment.getArguments());
    }

    protected RepostArgs(Parcel in) {
        this(in.readBundle());
    }

    private RepostArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the bundle, which the Parcel constructor reads back with readBundle.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    public SocialPost getPost() {
        return BundleArgs.getParcelable(bundle, "post", SocialPost.class);
    }

    public ShareActions.ShareItem getItem() {
        return new ShareActions.ShareItem(bundle.getBundle("item"));
    }

    public UiContext getUiContext() {
        return BundleArgs.getParcelable(bundle, "uiContext", UiContext.class);
    }
}
