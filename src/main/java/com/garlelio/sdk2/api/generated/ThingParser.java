/*
 * Maps a model type name, passed as a string, to the class that decodes it: parse hands a Jackson
 * ObjectNode to that class's static fromJson or parse method and returns the result as a Model.
 * Four further methods hand out new builders for types that parse can also decode. The class has
 * no fields, so one instance can be shared and its methods called in any order. Control goes from
 * parse's string switch straight to one decoder and returns that decoder's result unchanged, and a
 * name that matches no case yields null. Names are matched exactly, so the same word in a
 * different letter case or spelling can reach a different class or none.
 */
package com.garlelio.sdk2.api.generated;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.ActionApi;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.generated.thing.AbTest;
import com.garlelio.sdk2.api.generated.thing.Abt;
import com.garlelio.sdk2.api.generated.thing.AcEmail;
import com.garlelio.sdk2.api.generated.thing.Account;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.generated.thing.ArticleView;
import com.garlelio.sdk2.api.generated.thing.Author;
import com.garlelio.sdk2.api.generated.thing.Bookmarklet;
import com.garlelio.sdk2.api.generated.thing.CarouselItem;
import com.garlelio.sdk2.api.generated.thing.CheckFeatures;
import com.garlelio.sdk2.api.generated.thing.Color;
import com.garlelio.sdk2.api.generated.thing.ContactHash;
import com.garlelio.sdk2.api.generated.thing.DiscoverOption;
import com.garlelio.sdk2.api.generated.thing.EmailAlias;
import com.garlelio.sdk2.api.generated.thing.EoaMeta;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttribution;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionButton;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionData;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionSaveInfo;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionType;
import com.garlelio.sdk2.api.generated.thing.Feed;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.FeedItemFormat;
import com.garlelio.sdk2.api.generated.thing.FetchPassthrough;
import com.garlelio.sdk2.api.generated.thing.Filter;
import com.garlelio.sdk2.api.generated.thing.Friend;
import com.garlelio.sdk2.api.generated.thing.Get;
import com.garlelio.sdk2.api.generated.thing.GetAnnotations;
import com.garlelio.sdk2.api.generated.thing.GetDiscoverFeed;
import com.garlelio.sdk2.api.generated.thing.GetExploreFeed;
import com.garlelio.sdk2.api.generated.thing.GetFilters;
import com.garlelio.sdk2.api.generated.thing.GetFollowers;
import com.garlelio.sdk2.api.generated.thing.GetFollowing;
import com.garlelio.sdk2.api.generated.thing.GetItem;
import com.garlelio.sdk2.api.generated.thing.GetItemForShortCode;
import com.garlelio.sdk2.api.generated.thing.GetItems;
import com.garlelio.sdk2.api.generated.thing.GetLayout;
import com.garlelio.sdk2.api.generated.thing.GetLikes;
import com.garlelio.sdk2.api.generated.thing.GetMessage;
import com.garlelio.sdk2.api.generated.thing.GetNotifications;
import com.garlelio.sdk2.api.generated.thing.GetPost;
import com.garlelio.sdk2.api.generated.thing.GetProfile;
import com.garlelio.sdk2.api.generated.thing.GetProfileFeed;
import com.garlelio.sdk2.api.generated.thing.GetRecommendations;
import com.garlelio.sdk2.api.generated.thing.GetReposts;
import com.garlelio.sdk2.api.generated.thing.GetSuggestedFollows;
import com.garlelio.sdk2.api.generated.thing.GetUserSettings;
import com.garlelio.sdk2.api.generated.thing.Getuser;
import com.garlelio.sdk2.api.generated.thing.Group;
import com.garlelio.sdk2.api.generated.thing.Guid;
import com.garlelio.sdk2.api.generated.thing.HexColors;
import com.garlelio.sdk2.api.generated.thing.Highlight;
import com.garlelio.sdk2.api.generated.thing.HighlightItem;
import com.garlelio.sdk2.api.generated.thing.Icon;
import com.garlelio.sdk2.api.generated.thing.Image;
import com.garlelio.sdk2.api.generated.thing.ImpressionInfo;
import com.garlelio.sdk2.api.generated.thing.ImpressionInfoDisplay;
import com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat;
import com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.ItemFeed;
import com.garlelio.sdk2.api.generated.thing.ItemImpression;
import com.garlelio.sdk2.api.generated.thing.ItemMeta;
import com.garlelio.sdk2.api.generated.thing.ItemPositions;
import com.garlelio.sdk2.api.generated.thing.Layout;
import com.garlelio.sdk2.api.generated.thing.LayoutActionData;
import com.garlelio.sdk2.api.generated.thing.LayoutAnalytics;
import com.garlelio.sdk2.api.generated.thing.LayoutButton;
import com.garlelio.sdk2.api.generated.thing.LayoutContextData;
import com.garlelio.sdk2.api.generated.thing.LayoutData;
import com.garlelio.sdk2.api.generated.thing.LayoutDisplayAttributes;
import com.garlelio.sdk2.api.generated.thing.LayoutEmptyState;
import com.garlelio.sdk2.api.generated.thing.LayoutRefresh;
import com.garlelio.sdk2.api.generated.thing.LayoutTraits;
import com.garlelio.sdk2.api.generated.thing.LinkedText;
import com.garlelio.sdk2.api.generated.thing.LinkedTextLink;
import com.garlelio.sdk2.api.generated.thing.ListCounts;
import com.garlelio.sdk2.api.generated.thing.LocalizedString;
import com.garlelio.sdk2.api.generated.thing.Loginlist;
import com.garlelio.sdk2.api.generated.thing.MysteryFeed;
import com.garlelio.sdk2.api.generated.thing.MysteryItems;
import com.garlelio.sdk2.api.generated.thing.Notification;
import com.garlelio.sdk2.api.generated.thing.NotificationButton;
import com.garlelio.sdk2.api.generated.thing.NotificationButtonData;
import com.garlelio.sdk2.api.generated.thing.NotificationImpression;
import com.garlelio.sdk2.api.generated.thing.NotificationItem;
import com.garlelio.sdk2.api.generated.thing.PayWallTemplate;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.generated.thing.PostCount;
import com.garlelio.sdk2.api.generated.thing.PostFormat;
import com.garlelio.sdk2.api.generated.thing.PremiumFeatureStatus;
import com.garlelio.sdk2.api.generated.thing.PremiumGift;
import com.garlelio.sdk2.api.generated.thing.PremiumSubscriptionInfo;
import com.garlelio.sdk2.api.generated.thing.Profile;
import com.garlelio.sdk2.api.generated.thing.PurchaseStatus;
import com.garlelio.sdk2.api.generated.thing.RecentSearch;
import com.garlelio.sdk2.api.generated.thing.Search;
import com.garlelio.sdk2.api.generated.thing.SearchMatch;
import com.garlelio.sdk2.api.generated.thing.Send;
import com.garlelio.sdk2.api.generated.thing.SendGuid;
import com.garlelio.sdk2.api.generated.thing.SharedItem;
import com.garlelio.sdk2.api.generated.thing.SharedToResult;
import com.garlelio.sdk2.api.generated.thing.Shorten;
import com.garlelio.sdk2.api.generated.thing.SocialToken;
import com.garlelio.sdk2.api.generated.thing.SpocTags;
import com.garlelio.sdk2.api.generated.thing.StfRecipient;
import com.garlelio.sdk2.api.generated.thing.SuggestedTag;
import com.garlelio.sdk2.api.generated.thing.SuggestedTags;
import com.garlelio.sdk2.api.generated.thing.SupplementaryView;
import com.garlelio.sdk2.api.generated.thing.Tag;
import com.garlelio.sdk2.api.generated.thing.Topic;
import com.garlelio.sdk2.api.generated.thing.UnconfirmedShare;
import com.garlelio.sdk2.api.generated.thing.UserMessage;
import com.garlelio.sdk2.api.generated.thing.UserSetting;
import com.garlelio.sdk2.api.generated.thing.Video;

import java.util.Set;

/**
 * Declares no fields and no constructor, so the implicit no-argument constructor creates it and
 * every instance behaves the same; parse is the only method marked as an override of the
 * ModelFactory contract.
 */
public class ThingParser implements ActionApi.ModelFactory {


    /**
     * Returns a new GetAnnotations builder on every call, so separate callers get separate builder
     * objects; the "getAnnotations" case in parse is the route for building the same type from
     * JSON instead.
     */
    public GetAnnotations.Builder newGetAnnotationsBuilder() {
        return new GetAnnotations.Builder();
    }


    /**
     * Creates a new GetItemForShortCode builder per call; parse reaches the same class only
     * through the exact label "getItemForShortCode", so code that builds by hand and code that
     * decodes JSON end up with one type.
     */
    public GetItemForShortCode.Builder newGetItemForShortCodeBuilder() {
        return new GetItemForShortCode.Builder();
    }


    /**
     * Creates a new Guid builder per call; the lower-case label "guid" in parse decodes the same
     * type from JSON, while "Guid" with a capital G matches no label and gives null.
     */
    public Guid.Builder newGuidBuilder() {
        return new Guid.Builder();
    }


    /**
     * The builder nested in ItemFeed is named ItemFeedBuilder rather than Builder, unlike the
     * other three factories, so code that changes one of these methods must keep the nested name
     * each class actually declares.
     */
    public ItemFeed.ItemFeedBuilder newItemFeedBuilder() {
        return new ItemFeed.ItemFeedBuilder();
    }


    // Builds the thing or action named by modelType from its JSON; null for an unknown type.
    @Override
    public Model parse(String modelType, ObjectNode data, Set<String> requestedFields) {
        // Java compares a string switch value with hashCode and then equals, so matching is exact
        // and case-sensitive, and a null modelType throws NullPointerException before any case is
        // tried. Each label may appear only once, so adding a case with an existing name will not
        // compile; every case returns, so control never falls through from one case into the next.
        switch (modelType) {
            // The labels from here through "Video" are spelled like their class names, and the
            // camel-case and snake_case labels after them are grouped apart, but label order has
            // no effect on which case runs. Every case passes the caller's data node itself to one
            // static decoder, and that decoder's return type must be assignable to Model for the
            // method to compile.
            case "AbTest":
                return AbTest.fromJson(data);
            case "AcEmail":
                return AcEmail.fromJson(data);
            case "Account":
                return Account.fromJson(data);
            case "ActionContext":
                return ActionContext.fromJson(data);
            case "Annotation":
                return Annotation.fromJson(data);
            case "Author":
                return Author.fromJson(data);
            case "CarouselItem":
                return CarouselItem.fromJson(data);
            case "Color":
                return Color.fromJson(data);
            case "ContactHash":
                return ContactHash.fromJson(data);
            case "DiscoverOption":
                return DiscoverOption.fromJson(data);
            case "EmailAlias":
                return EmailAlias.fromJson(data);
            case "EoaMeta":
                return EoaMeta.fromJson(data);
            case "ExtendedAttribution":
                return ExtendedAttribution.fromJson(data);
            case "ExtendedAttributionButton":
                return ExtendedAttributionButton.fromJson(data);
            case "ExtendedAttributionData":
                return ExtendedAttributionData.fromJson(data);
            case "ExtendedAttributionSaveInfo":
                return ExtendedAttributionSaveInfo.fromJson(data);
            case "ExtendedAttributionType":
                return ExtendedAttributionType.fromJson(data);
            // "FeedItem" and "feed" are separate labels for two classes, FeedItem and Feed;
            // because matching covers the whole string, "feed" never reaches FeedItem and
            // "FeedItem" never reaches Feed.
            case "FeedItem":
                return FeedItem.fromJson(data);
            case "FeedItemFormat":
                return FeedItemFormat.fromJson(data);
            case "FetchPassthrough":
                return FetchPassthrough.fromJson(data);
            case "Filter":
                return Filter.fromJson(data);
            case "Friend":
                return Friend.fromJson(data);
            case "Group":
                return Group.fromJson(data);
            case "HexColors":
                return HexColors.fromJson(data);
            case "Highlight":
                return Highlight.fromJson(data);
            case "HighlightItem":
                return HighlightItem.fromJson(data);
            // Icon, PayWallTemplate and Post are the three cases that decode through a static
            // parse method instead of fromJson, so a new case has to call whichever static decoder
            // its class declares.
            case "Icon":
                return Icon.parse(data);
            case "Image":
                return Image.fromJson(data);
            case "ImpressionInfo":
                return ImpressionInfo.fromJson(data);
            case "ImpressionInfoDisplay":
                return ImpressionInfoDisplay.fromJson(data);
            case "ImpressionInfoFormat":
                return ImpressionInfoFormat.fromJson(data);
            case "ImpressionInfoHeader":
                return ImpressionInfoHeader.fromJson(data);
            // "Item" goes to Item, while "itemFeed", "getItem" and "getItems" are distinct labels
            // further down; a lower-case "item" matches none of them and returns null.
            case "Item":
                return Item.fromJson(data);
            case "ItemImpression":
                return ItemImpression.fromJson(data);
            case "ItemMeta":
                return ItemMeta.fromJson(data);
            case "ItemPositions":
                return ItemPositions.fromJson(data);
            case "Layout":
                return Layout.fromJson(data);
            case "LayoutActionData":
                return LayoutActionData.fromJson(data);
            case "LayoutAnalytics":
                return LayoutAnalytics.fromJson(data);
            case "LayoutButton":
                return LayoutButton.fromJson(data);
            case "LayoutContextData":
                return LayoutContextData.fromJson(data);
            case "LayoutData":
                return LayoutData.fromJson(data);
            case "LayoutDisplayAttributes":
                return LayoutDisplayAttributes.fromJson(data);
            case "LayoutEmptyState":
                return LayoutEmptyState.fromJson(data);
            case "LayoutRefresh":
                return LayoutRefresh.fromJson(data);
            case "LayoutTraits":
                return LayoutTraits.fromJson(data);
            case "LinkedText":
                return LinkedText.fromJson(data);
            case "LinkedTextLink":
                return LinkedTextLink.fromJson(data);
            case "ListCounts":
                return ListCounts.fromJson(data);
            case "LocalizedString":
                return LocalizedString.fromJson(data);
            case "MysteryFeed":
                return MysteryFeed.fromJson(data);
            case "MysteryItems":
                return MysteryItems.fromJson(data);
            case "Notification":
                return Notification.fromJson(data);
            case "NotificationButton":
                return NotificationButton.fromJson(data);
            case "NotificationButtonData":
                return NotificationButtonData.fromJson(data);
            case "NotificationImpression":
                return NotificationImpression.fromJson(data);
            case "NotificationItem":
                return NotificationItem.fromJson(data);
            // Decodes through PayWallTemplate.parse, one of the three cases that do not use
            // fromJson.
            case "PayWallTemplate":
                return PayWallTemplate.parse(data);
            case "Position":
                return Position.fromJson(data);
            // Post is decoded with Post.parse, while the label "getPost" below goes to
            // GetPost.fromJson, so the two names produce different classes from the same kind of
            // input node.
            case "Post":
                return Post.parse(data);
            case "PostCount":
                return PostCount.fromJson(data);
            case "PostFormat":
                return PostFormat.fromJson(data);
            case "PremiumFeatureStatus":
                return PremiumFeatureStatus.fromJson(data);
            case "PremiumGift":
                return PremiumGift.fromJson(data);
            case "PremiumSubscriptionInfo":
                return PremiumSubscriptionInfo.fromJson(data);
            case "Profile":
                return Profile.fromJson(data);
            case "RecentSearch":
                return RecentSearch.fromJson(data);
            case "Search":
                return Search.fromJson(data);
            case "SearchMatch":
                return SearchMatch.fromJson(data);
            case "SharedItem":
                return SharedItem.fromJson(data);
            case "SharedToResult":
                return SharedToResult.fromJson(data);
            case "SocialToken":
                return SocialToken.fromJson(data);
            case "SpocTags":
                return SpocTags.fromJson(data);
            case "StfRecipient":
                return StfRecipient.fromJson(data);
            case "SuggestedTag":
                return SuggestedTag.fromJson(data);
            case "SupplementaryView":
                return SupplementaryView.fromJson(data);
            case "Tag":
                return Tag.fromJson(data);
            case "Topic":
                return Topic.fromJson(data);
            case "UnconfirmedShare":
                return UnconfirmedShare.fromJson(data);
            case "UserMessage":
                return UserMessage.fromJson(data);
            case "UserSetting":
                return UserSetting.fromJson(data);
            case "Video":
                return Video.fromJson(data);
            // "abt" and "AbTest" differ beyond letter case and map to two classes, Abt and AbTest.
            // Tracing three inputs: "abt" fails equals against "AbTest" and lands here, "AbTest"
            // lands in the first case, and "Abt" matches no label and returns null.
            case "abt":
                return Abt.fromJson(data);
            case "articleView":
                return ArticleView.fromJson(data);
            case "bookmarklet":
                return Bookmarklet.fromJson(data);
            case "checkFeatures":
                return CheckFeatures.fromJson(data);
            // "feed" goes to Feed; "MysteryFeed", "FeedItem" and "itemFeed" each have their own
            // label and class, so no prefix or suffix of a name selects a case.
            case "feed":
                return Feed.fromJson(data);
            // "get" matches only the exact three-letter string; a name such as "getItem" reaches
            // its own case, because string switch matching is whole-string and not by prefix.
            case "get":
                return Get.fromJson(data);
            case "getAnnotations":
                return GetAnnotations.fromJson(data);
            case "getDiscoverFeed":
                return GetDiscoverFeed.fromJson(data);
            case "getExploreFeed":
                return GetExploreFeed.fromJson(data);
            case "getFilters":
                return GetFilters.fromJson(data);
            case "getFollowers":
                return GetFollowers.fromJson(data);
            case "getFollowing":
                return GetFollowing.fromJson(data);
            case "getItem":
                return GetItem.fromJson(data);
            // Same type that newGetItemForShortCodeBuilder builds, so a GetItemForShortCode can
            // come from JSON here or be assembled with that builder.
            case "getItemForShortCode":
                return GetItemForShortCode.fromJson(data);
            case "getItems":
                return GetItems.fromJson(data);
            case "getLayout":
                return GetLayout.fromJson(data);
            case "getLikes":
                return GetLikes.fromJson(data);
            case "getMessage":
                return GetMessage.fromJson(data);
            case "getNotifications":
                return GetNotifications.fromJson(data);
            case "getPost":
                return GetPost.fromJson(data);
            case "getProfile":
                return GetProfile.fromJson(data);
            case "getProfileFeed":
                return GetProfileFeed.fromJson(data);
            case "getRecommendations":
                return GetRecommendations.fromJson(data);
            case "getReposts":
                return GetReposts.fromJson(data);
            case "getSuggestedFollows":
                return GetSuggestedFollows.fromJson(data);
            case "getUserSettings":
                return GetUserSettings.fromJson(data);
            // "getuser" is lower case throughout and maps to Getuser, which is distinct from
            // GetUserSettings; a caller sending "getUser" matches no label and receives the null
            // return.
            case "getuser":
                return Getuser.fromJson(data);
            // Same type that newGuidBuilder builds; only this lower-case spelling decodes it.
            case "guid":
                return Guid.fromJson(data);
            case "itemFeed":
                return ItemFeed.fromJson(data);
            case "loginlist":
                return Loginlist.fromJson(data);
            // The snake_case labels "purchase_status", "send_guid" and "suggested_tags" map to
            // camel-case class names. The label is the incoming string, so renaming a class does
            // not change which name is accepted, while editing the label does.
            case "purchase_status":
                return PurchaseStatus.fromJson(data);
            case "send":
                return Send.fromJson(data);
            // "send" and "send_guid" are separate labels for Send and SendGuid; "send" cannot
            // match "send_guid" because equals compares the whole string, so the shorter name
            // never captures the longer one.
            case "send_guid":
                return SendGuid.fromJson(data);
            case "shorten":
                return Shorten.fromJson(data);
            // "suggested_tags" goes to the plural SuggestedTags, while "SuggestedTag" higher up
            // goes to the singular class, so the two names differ in both case style and ending
            // and cannot be swapped.
            case "suggested_tags":
                return SuggestedTags.fromJson(data);
        }
        // Reached for any name with no matching label, for example "GetItem" with a capital G or
        // "item" in lower case; the caller gets null here, not an exception, so it has to check
        // the result before using it.
        return null;
    }
}
