/*
 * Builds a scrolling vertical list with one row per locale qualifier. Each row inflates
 * view_bottom_nav_locale through a context configured for that locale and is labelled with the
 * locale's string form. The activity requires login and reports a null screen name.
 */
package com.garlelio.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.drawable.ColorDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class BottomNavReviewActivity extends ActivityHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setDividerDrawable(new ColorDivider(this, R.color.divider));
        // Divider padding is 1 px.
        list.setDividerPadding(1);
        scroll.addView(list);

        List<Locale> locales = new ArrayList<>();
        // Resource qualifiers, with "-r" separating language and region
        String[] localeQualifiers = new String[] { "en", "it", "ja", "ko", "nl", "pl", "pt", "pt-rBR", "ru", "de", "es", "es-rES", "zh", "fr", "zh-rTW", "fr-rCA" };
        for (String localeQualifier : localeQualifiers) {
            // Splits only on the whole "-r" separator: "pt-rBR" becomes ["pt", "BR"] and
            // Locale("pt", "BR"), while "en" stays ["en"] and becomes Locale("en").
            String[] parts = StringUtils.splitByWholeSeparator(localeQualifier, "-r");
            if (parts.length > 1) {
                locales.add(new Locale(parts[0], parts[1]));
            } else {
                locales.add(new Locale(parts[0]));
            }
        }

        for (Locale locale : locales) {
            // A context of its own in this locale, so the row is built from that locale's
            // resources and the activity's stay in its own.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(locale);
            Context localeContext = createConfigurationContext(config);

            // The container uses the activity's context; only the inflated row uses the locale
            // context.
            RelativeLayout root = new RelativeLayout(this);
            // Passing true attaches the inflated row to root.
            LayoutInflater.from(localeContext).inflate(R.layout.view_bottom_nav_locale, root, true);
            list.addView(root);

            TextView localeTitle = (TextView) root.findViewById(R.id.locale);
            // The label shows Locale.toString(), for example "pt_BR" or "en".
            localeTitle.setText(locale.toString());
        }

        setContentView(scroll);
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
