/*
 * Turns an action's uri template plus an attribution's additional values into an ACTION_VIEW
 * intent and starts it. tryLaunch first checks with canLaunch that every variable the action
 * requires is present and reports whether an activity could be started; launch skips that check.
 * Both go through buildIntent, which calls buildUri to fill in the template.
 */
package com.garlelio.sdk.attribution.extended;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlelio.sdk.item.Item2;
import com.garlelio.util.android.IntentUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExtendedAttributionLauncher {

    /**
     * Tries to launch the service to the svc.
     * @return If this is possible.
     */
    public static boolean tryLaunch(
            Context context,
            ExtendedAttributionAction action,
            ExtendedAttribution2 attribution) {
        if(!canLaunch(action, attribution)) return false;
        return IntentUtil.tryStart(context, buildIntent(context, action, attribution));
    }

    public static void launch(
            Context context,
            ExtendedAttributionAction action,
            Item2 item,
            ExtendedAttribution2 attribution) {
        Intent intent = buildIntent(context, action, attribution);
        IntentUtil.startActivity(context, intent, true);
    }

    private static Intent buildIntent(
            Context context,
            ExtendedAttributionAction action,
            ExtendedAttribution2 attribution) {
        Uri uri = buildUri(action, attribution);
        // When the action has no android_package, setPackage receives null, which leaves the
        // intent open to any app that can view the uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                            .setPackage(action.getAndroidPackage())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    private static Uri buildUri(
            ExtendedAttributionAction action,
            ExtendedAttribution2 attribution) {
        Hashtable<String, String> values = attribution.getAdditionalValues();
        String uriString = action.getAction();
        Matcher matcher = placeholderPattern.matcher(uriString);
        while(matcher.find()) {
            String value = values.get(matcher.group(2));
            if(value == null) {
                // A pair with no value is removed together with an adjoining "&", trailing one
                // first; a pair with no "&" next to it stays in the uri as written.
                if(uriString.contains(matcher.group() + "&")) {
                    uriString = uriString.replace(matcher.group() +"&","");
                } else {
                    uriString = uriString.replace("&"+ matcher.group(), "");
                }
            } else {
                // Only the bracketed placeholder is replaced, so the key and "=" stay in place.
                uriString = uriString.replace("[" + matcher.group(2) + "]", value);
            }
        }
        return Uri.parse(uriString);
    }

    /**
     * Returns true only when every name from getRequiredVars is a key in the attribution's
     * additional values; an action with no required variables always passes.
     */
    private static boolean canLaunch(
            ExtendedAttributionAction action,
            ExtendedAttribution2 attribution) {
        Hashtable<String, String> additionalValues = attribution.getAdditionalValues();
        ArrayList<String> requiredVars = action.getRequiredVars();
        Hashtable<String, String> attributionValues = attribution.getAdditionalValues();
        if(attributionValues != null) {
            for(String requiredVar : requiredVars) {
                if(!attribution.getAdditionalValues().containsKey(requiredVar)) {
                    return false;
                }
            }
            return true;
        } else {
            if(requiredVars == null || requiredVars.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // Matches key=[placeholder] pairs in an action uri.
    private static Pattern placeholderPattern = Pattern.compile("([a-z_]*)=\\[([a-z_]*)\\]");

}
