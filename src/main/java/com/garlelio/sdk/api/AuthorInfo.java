/*
 * Holds one friend or author record: an IdPair with local and server friend ids, names, email,
 * aliases, a timestamp, and avatar data derived from the avatar URL. A nonzero friend id marks the
 * record as a friend, which changes how getDisplayName picks a name. setAvatarUrl keeps avatarUrl,
 * the offline avatar entry and a lazily parsed Uri in step. FriendParser reads the matching JSON
 * object into plain fields that line up with the arguments of matches and update.
 */
package com.garlelio.sdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.item.IdPair;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.util.json.JsonComparator;

import java.io.IOException;
import java.util.ArrayList;

public class AuthorInfo {
    /**
     * Final, but update can change its friend id in place.
     */
    private final IdPair item;
    /** Friend name. */
    private String name;
    private String username;
    /**
     * Null until addAlias first runs; kept in insertion order without duplicates.
     */
    private ArrayList<String> aliases;
    private String email;
    private String avatarUrl;
    /**
     * Derived from avatarUrl by setAvatarUrl; null when the URL is blank.
     */
    private OfflineItemInfo avatar;
    /**
     * Cache for getAvatarUri; set back to null whenever avatarUrl changes.
     */
    private Uri avatarUri;
    private long timestamp;

    /**
     * Takes username before name, unlike update and matches, which take name first. Throws when
     * the IdPair has no local id.
     */
    public AuthorInfo(IdPair item, String username, String name, String avatarUrl, String email, long timestamp) {
        if (!item.hasLocalId())
            throw new RuntimeException("local id cannot be 0");

        this.item = item;
        this.username = username;
        this.name = name;
        // Goes through setAvatarUrl so avatar is built from the URL; with a null or blank URL,
        // avatar stays null.
        setAvatarUrl(avatarUrl);
        this.timestamp = timestamp;
        this.email = email;
    }

    public int getItemId() {
        return item.getLocalId();
    }

    /**
     * Returns 0 when the IdPair has no local id, instead of asking it for one.
     */
    public int getItemIdIfSet() {
        return item.hasLocalId() ? item.getLocalId() : 0;
    }

    public int getFriendId() {
        return item.getFriendId();
    }

    /**
     * Friend's real name.
     */
    public String getName() {
        return name;
    }

    public String getUsername(){
        return username;
    }

    /**
     * Update values with data from api data.
     */
    public void update(int friendId, String name, String username, String email, String avatarUrl) {
        if (friendId != 0)
            item.setFriendId(friendId);

        this.username = username;
        this.name = name;
        this.email = email;
        setAvatarUrl(avatarUrl);
    }

    /**
     * True when the stored values equal the arguments, with null equal to null; aliases and
     * timestamp are ignored. A friendId of 0 matches only an author that is not a friend, unlike
     * update, which ignores 0.
     */
    public boolean matches(int friendId, String name, String username, String email, String avatarUrl) {
        return item.getFriendId() == friendId && org.apache.commons.lang3.StringUtils.equals(this.name, name)
                && org.apache.commons.lang3.StringUtils.equals(this.username, username)
                && org.apache.commons.lang3.StringUtils.equals(this.avatarUrl, avatarUrl)
                && org.apache.commons.lang3.StringUtils.equals(this.email, email);
    }

    public OfflineItemInfo getAvatar() {
        return avatar;
    }

    /**
     * Returns the default avatar.
     */
    public static Bitmap getDefaultAvatar() {
        // Decodes the drawable on every call; the Bitmap is not cached.
        return BitmapFactory.decodeResource(App.getApp().getContext().getResources(), R.drawable.avatar, null);
    }

    /**
     * Returns this friend's avatar url.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns the friend's displayable name.
     */
    public String getDisplayName() {
        // Friends prefer their real name, then their first alias, then their username unless it
        // contains '*', and finally a generic label.
        if (isFriend()) {
            if (!org.apache.commons.lang3.StringUtils.isBlank(name)) return name;
            else if (aliases != null && !aliases.isEmpty()) return aliases.get(0);
            else if (!org.apache.commons.lang3.StringUtils.isBlank(username) && !org.apache.commons.lang3.StringUtils.contains(getUsername(), "*")) return username;
            else return App.getStringResource(R.string.lb_unknown_friend_name);
        }
        else {
            // Non-friends prefer the first alias over the name and never show the username: alias
            // "Mom" with name "Ann" gives "Mom".
            if (aliases != null && !aliases.isEmpty()) return aliases.get(0);
            else if (!org.apache.commons.lang3.StringUtils.isBlank(name)) return name;
            else return App.getStringResource(R.string.lb_unknown_friend_name);
        }
    }

    /**
     * Duplicates are found with equals, so an alias that differs only in case is added again. The
     * first alias added is the one getDisplayName shows.
     */
    public void addAlias(String alias) {
        if (aliases == null) {
            aliases = new ArrayList<>();
        }
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public ArrayList<String> getAliases() {
        return aliases;
    }

    /**
     * Case-sensitive, like the duplicate check in addAlias.
     */
    public boolean hasAlias(String alias) {
        if (aliases != null) {
            for (String a : aliases) {
                if (alias.equals(a)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first alias for this author, or null if has none.
     */
    public String getFirstAlias() {
        return aliases != null && aliases.size() > 0 ? aliases.get(0) : null;
    }

    /**
     * Returns the email set on this author, or null if none.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Parses avatarUrl once and reuses the Uri until setAvatarUrl clears it; returns null while
     * avatarUrl is null.
     */
    public Uri getAvatarUri() {
        if (avatarUri == null) {
            if (avatarUrl == null) {
                return null;
            }
            avatarUri = Uri.parse(avatarUrl);
        }
        return avatarUri;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFriend() {
        return getFriendId() != 0;
    }

    @Override
    public String toString() {
        return "Friend [id=" + item.toString() + ", username=" + username + ", name=" + name + "]";
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // Internal --------------------------------------------------------------------------------- //

    private void setAvatarUrl(String avatarUrl) {
        // An unchanged URL returns early, keeping the current avatar entry and the cached Uri.
        if (org.apache.commons.lang3.StringUtils.equals(avatarUrl, this.avatarUrl)) {
            return;
        }

        this.avatarUrl = avatarUrl;

        // A blank but non-null URL is still stored as given, while the avatar entry is cleared.
        if (!org.apache.commons.lang3.StringUtils.isBlank(this.avatarUrl)) {
            this.avatar = OfflineItemInfo.forUrl(this.avatarUrl);
        }
        else {
            this.avatar = null;
        }

        this.avatarUri = null;
    }

    // Parsing ---------------------------------------------------------------------------------- //

    public static class FriendParser {
        public int friendId = 0;
        public int localFriendId = 0;
        public String name = null;
        public String username = null;
        public String avatarUrl = null;
        public boolean hasSetAvatar = false;
        public String email = null;

        /**
         * Expects the parser to sit on the object's START_OBJECT token. Any other token is skipped
         * with its children and false is returned. Fields start from reset, so values from an
         * earlier parse never carry over. Unknown keys are skipped, nested values included, and
         * absent keys keep their defaults.
         */
        public boolean parse(JsonParser parser) throws JsonParseException, IOException {
            this.reset();

            if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                parser.skipChildren();
                return false;
            }   

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                // A stream that ends before END_OBJECT still counts as parsed, with whatever
                // fields were read so far.
                if (parser.isClosed()) return true;

                String key = parser.getCurrentName();
                // Moves onto the value so each branch reads it from the current token.
                parser.nextToken();

                if ("friend_id".equals(key)) {
                    friendId = parser.getValueAsInt();
                }
                else if ("name".equals(key)) {
                    name = JsonComparator.readString(parser);
                }
                else if ("username".equals(key)) {
                    username = JsonComparator.readString(parser);
                }
                else if ("avatar_url".equals(key)) {
                    avatarUrl = JsonComparator.readString(parser);
                }
                else if ("has_set_avatar".equals(key)) {
                    // Only the value 1 sets true; 0, any other number or a missing key leaves it
                    // false.
                    hasSetAvatar = parser.getValueAsInt() == 1;
                }
                else if ("local_friend_id".equals(key)) {
                    localFriendId = parser.getValueAsInt();
                }
                else if ("email".equals(key)) {
                    email = JsonComparator.readString(parser);
                }
                else {
                    parser.skipChildren();
                }
            }
            return true;
        }

        public void reset() {
            friendId = 0;
            localFriendId = 0;
            name = null;
            username = null;
            avatarUrl = null;
            hasSetAvatar = false;
            email = null;
        }
    }

}
