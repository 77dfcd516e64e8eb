/*
 * Asks the People API for the person "me" on an already connected GoogleApiClient and hands the
 * outcome to the Callback once the call completes.
 */
package com.garlelio.app.auth.signin.google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Loads the signed-in user's own profile through the People API.
 */
public final class PlusProfileLoader {

    public interface Callback {
        /** The profile, or null when it could not be loaded. */
        void onLoaded(Person person);
    }

    private PlusProfileLoader() {}

    public static void load(GoogleApiClient client, Callback callback) {
        Plus.PeopleApi.load(client, "me").setResultCallback((People.LoadPeopleResult result) -> {
            Person person = null;
            PersonBuffer people = result.getPersonBuffer();
            // A failed status, a missing buffer or an empty buffer all leave person null.
            if (result.getStatus().isSuccess() && people != null && people.getCount() > 0) {
                // freeze() gives a copy that stays usable after the buffer is released below; only
                // the first person is used.
                person = people.get(0).freeze();
            }
            result.release();
            callback.onLoaded(person);
        });
    }
}
