package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayWallTemplate implements Parcelable, NodeAction, Authenticated {
	public final String name;
	public final String host;
	public final String target;
	public final String userLabel;
	public final String user;
	public final String pass;
	public final String url;
	public final String suffix;
	public final String method;
	public final String tokenUrl;
	public final Map<String,String> tokens;
	public final String checkPage;
	public final String checkVar;
	public final String checkVal;

	private final ObjectNode unknowns;
	private final List<String> unknownIds;


	/**
	 * Specifies which properties are set on, or were added to, the model. This is to
	 * reflect the difference between a null property and a non-existent property.
	 */
	public final Presence presence;

	private PayWallTemplate(Builder builder, Presence presence) {
		this.presence = presence;

		this.name = JsonValues.copy(builder.name);
		this.host = JsonValues.copy(builder.host);
		this.target = JsonValues.copy(builder.target);
		this.userLabel = JsonValues.copy(builder.userLabel);
		this.user = JsonValues.copy(builder.user);
		this.pass = JsonValues.copy(builder.pass);
		this.url = JsonValues.copy(builder.url);
		this.suffix = JsonValues.copy(builder.suffix);
		this.method = JsonValues.copy(builder.method);
		this.tokenUrl = JsonValues.copy(builder.tokenUrl);
		this.tokens = JsonValues.copy(builder.tokens);
		this.checkPage = JsonValues.copy(builder.checkPage);
		this.checkVar = JsonValues.copy(builder.checkVar);
		this.checkVal = JsonValues.copy(builder.checkVal);
		this.unknowns = JsonValues.copyNode(builder.unknowns, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static PayWallTemplate parse(JsonNode node) {
		// Both a Java null and a JSON null give back a null model.
		if (node == null || node.isNull()) return null;
		// The node is cast to ObjectNode, so any non-object JSON such as an array or a string
		// throws here. Work happens on a deep copy because each recognised key is removed from it
		// as it is read.
		ObjectNode unknown = ((ObjectNode) node).deepCopy();

		Builder builder = new Builder();
		JsonNode _name = unknown.remove("name");
		// A key that is present with a JSON null value still calls the setter, which marks the
		// field present. Only a missing key leaves the field absent.
		if (_name != null) {
			builder.setName(JsonValues.asString(_name));
		}
		JsonNode _host = unknown.remove("host");
		if (_host != null) {
			builder.setHost(JsonValues.asString(_host));
		}
		JsonNode _target = unknown.remove("target");
		if (_target != null) {
			builder.setTarget(JsonValues.asString(_target));
		}
		JsonNode _userLabel = unknown.remove("userLabel");
		if (_userLabel != null) {
			builder.setUserLabel(JsonValues.asString(_userLabel));
		}
		JsonNode _user = unknown.remove("user");
		if (_user != null) {
			builder.setUser(JsonValues.asString(_user));
		}
		JsonNode _pass = unknown.remove("pass");
		if (_pass != null) {
			builder.setPass(JsonValues.asString(_pass));
		}
		JsonNode _url = unknown.remove("url");
		if (_url != null) {
			builder.setUrl(JsonValues.asString(_url));
		}
		JsonNode _suffix = unknown.remove("suffix");
		if (_suffix != null) {
			builder.setSuffix(JsonValues.asString(_suffix));
		}
		JsonNode _method = unknown.remove("method");
		if (_method != null) {
			builder.setMethod(JsonValues.asString(_method));
		}
		JsonNode _tokenUrl = unknown.remove("token_url");
		if (_tokenUrl != null) {
			builder.setTokenUrl(JsonValues.asString(_tokenUrl));
		}
		JsonNode _tokens = unknown.remove("tokens");
		if (_tokens != null) {
			builder.setTokens(JsonValues.readMap(_tokens, JsonValues.STRING_PARSER));
		}
		JsonNode _checkPage = unknown.remove("checkPage");
		if (_checkPage != null) {
			builder.setCheckPage(JsonValues.asString(_checkPage));
		}
		JsonNode _checkVar = unknown.remove("checkVar");
		if (_checkVar != null) {
			builder.setCheckVar(JsonValues.asString(_checkVar));
		}
		JsonNode _checkVal = unknown.remove("checkVal");
		if (_checkVal != null) {
			builder.setCheckVal(JsonValues.asString(_checkVal));
		}
		// This key is removed before the leftover check below, so it never ends up among the
		// unknowns. When it is missing, null is handed to asList and whatever that yields is
		// stored.
		JsonNode _unknownIds = unknown.remove("_unknownIds");
		builder.setUnknownIds(JsonValues.readList(_unknownIds, JsonValues.STRING_PARSER));

		// Whatever keys remain after the known ones are removed are kept as unknowns and written
		// back by toJson. An empty remainder leaves unknowns null rather than an empty node.
		if (unknown.size() > 0) builder.setUnknowns(unknown);

		return builder.build();
	}

	public static final Parser<PayWallTemplate> PARSER = PayWallTemplate::parse;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries the whole model as one JSON string, and createFromParcel rebuilds it
		// with parse. Anything toJson does not write is therefore lost across a Parcel.
		dest.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PayWallTemplate> CREATOR
			= new Parcelable.Creator<PayWallTemplate>() {
		@Override
		public PayWallTemplate createFromParcel(Parcel in) {
			JsonNode node = JsonValues.parse(in.readString());
			return parse(node);
		}

		@Override
		public PayWallTemplate[] newArray(int size) {
			return new PayWallTemplate[size];
		}
	};

	public static final TemplateCodec CODEC = new TemplateCodec();

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.checkPage) node.put("checkPage", JsonValues.toJsonValue(this.checkPage));
		if (presence.checkVal) node.put("checkVal", JsonValues.toJsonValue(this.checkVal));
		if (presence.checkVar) node.put("checkVar", JsonValues.toJsonValue(this.checkVar));
		if (presence.host) node.put("host", JsonValues.toJsonValue(this.host));
		if (presence.method) node.put("method", JsonValues.toJsonValue(this.method));
		if (presence.name) node.put("name", JsonValues.toJsonValue(this.name));
		if (presence.pass) node.put("pass", JsonValues.toJsonValue(this.pass));
		if (presence.suffix) node.put("suffix", JsonValues.toJsonValue(this.suffix));
		if (presence.target) node.put("target", JsonValues.toJsonValue(this.target));
		if (presence.tokenUrl) node.put("token_url", JsonValues.toJsonValue(this.tokenUrl));
		if (presence.tokens) node.put("tokens", JsonValues.toJsonValue(this.tokens));
		if (presence.url) node.put("url", JsonValues.toJsonValue(this.url));
		if (presence.user) node.put("user", JsonValues.toJsonValue(this.user));
		if (presence.userLabel) node.put("userLabel", JsonValues.toJsonValue(this.userLabel));
		// putAll runs after the known fields, so an unknown entry whose name matches a known field
		// replaces that field's value in the output.
		if (unknowns != null) node.putAll(unknowns);
		// The unknown ids are written under their own key, which parse strips off again. This lets
		// a round trip through JSON, including a Parcel, keep the ids.
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));

		return node;
	}

	@Override
	public boolean isDerived() {
		return false;
	}

	@Override
	public Model base() {
		return baseTemplate();
	}

	public PayWallTemplate baseTemplate() {
		return null;
	}

	@Override
	public Model withPrevious(Model previous) {
		return withPreviousTemplate(previous);
	}

	public PayWallTemplate withPreviousTemplate(Model previous) {
		return null;
	}

	@Override
	public String identityKey() {
		// No field contributes to the key, so every instance yields the same value,
		// "PayWallTemplate{}".
		return type()+ JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	@Override
	public String type() {
		return "PayWallTemplate";
	}

	@Override
	public String toString() {
		return type()+toJson().toString();
	}

	/**
	 * By default, equivalent to {@link #hashCode(EqualityMode) hashCode(EqualityMode.IDENTITY)}.
	 */
	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}

	/**
	 * Generates a hash code for self from all properties and unknown values, whatever the {@code mode}.
	 */
	@Override
	public int hashCode(EqualityMode mode) {
		// Presence flags are not hashed, so a field set to null and a field never set hash the
		// same. This matches equals, which also ignores presence.
		if (mode == null) mode = EqualityMode.IDENTITY;
		int result = 0;
			// Unknown properties
		if (unknownIds != null && unknowns != null) {
			// Unknown values are folded in the order the ids are listed. Two models with the same
			// ids in a different order can therefore hash differently. An id with no matching
			// value contributes 0.
			for (String key : unknownIds) {
				result = 31 * result + (unknowns.get(key) != null ? unknowns.get(key).hashCode() : 0);
			}
		}

		result = 31 * result + (this.name !=null ? name.hashCode() : 0);
		result = 31 * result + (this.host !=null ? host.hashCode() : 0);
		result = 31 * result + (this.target !=null ? target.hashCode() : 0);
		result = 31 * result + (this.userLabel !=null ? userLabel.hashCode() : 0);
		result = 31 * result + (this.user !=null ? user.hashCode() : 0);
		result = 31 * result + (this.pass !=null ? pass.hashCode() : 0);
		result = 31 * result + (this.url!=null ? url.hashCode() : 0);
		result = 31 * result + (this.suffix !=null ? suffix.hashCode() : 0);
		result = 31 * result + (this.method !=null ? method.hashCode() : 0);
		result = 31 * result + (this.tokenUrl !=null ? tokenUrl.hashCode() : 0);
		result = 31 * result + (this.tokens !=null ? tokens.hashCode() : 0);
		result = 31 * result + (this.checkPage !=null ? checkPage.hashCode() : 0);
		result = 31 * result + (this.checkVar !=null ? checkVar.hashCode() : 0);
		result = 31 * result + (this.checkVal !=null ? checkVal.hashCode() : 0);
		// The whole unknowns node is hashed again after the per-id values, on top of the loop
		// above.
		result = 31 * result + (unknowns != null ? unknowns.hashCode() : 0);
		return result;
	}

	/**
	 * By default, equivalent to {@link #equals(EqualityMode, Object) equals(EqualityMode.IDENTITY, o)}.
	 */
	@Override
	public boolean equals(Object o) {
		return equals(EqualityMode.IDENTITY, o);
	}

	/**
	 * Compares self with the given object. All properties are compared whatever the {@code mode};
	 * unknown values are compared with {@link JsonComparator.ComparisonMode#ANY_NUMERICAL}.
	 *
	 * @param mode The {@link EqualityMode} to use, defaults to {@code EqualityMode.IDENTITY} if null.
	 * @param o The object to compare to.
	 * @return Whether self and the given object are equal.
	 */
	@Override
	public boolean equals(EqualityMode mode, Object o) {
		if (mode == null) mode = EqualityMode.IDENTITY;

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PayWallTemplate that = (PayWallTemplate) o;

		// Check all the unknown attributes
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> unknownNames = new HashSet<>();
			if (this.unknownIds != null) unknownNames.addAll(this.unknownIds);
			if (that.unknownIds != null) unknownNames.addAll(that.unknownIds);
			for (String key : unknownNames) {
				JsonNode attr1 = this.unknowns != null ? this.unknowns.get(key) : null;
				JsonNode attr2 = that.unknowns != null ? that.unknowns.get(key) : null;
				if (!JsonComparator.areEqual(attr1, attr2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}

		// Fields are compared by value only; presence is not consulted. A null field therefore
		// equals an absent one.
		if (this.name !=null ? !name.equals(that.name) : that.name!=null) return false;
		if (this.host !=null ? !host.equals(that.host) : that.host!=null) return false;
		if (this.target !=null ? !target.equals(that.target) : that.target!=null) return false;
		if (this.userLabel !=null ? !userLabel.equals(that.userLabel) : that.userLabel!=null) return false;
		if (this.user !=null ? !user.equals(that.user) : that.user!=null) return false;
		if (this.pass !=null ? !pass.equals(that.pass) : that.pass!=null) return false;
		if (this.url!=null ? !url.equals(that.url) : that.url!=null) return false;
		if (this.suffix !=null ? !suffix.equals(that.suffix) : that.suffix!=null) return false;
		if (this.method !=null ? !method.equals(that.method) : that.method!=null) return false;
		if (this.tokenUrl !=null ? !tokenUrl.equals(that.tokenUrl) : that.tokenUrl!=null) return false;
		if (this.tokens !=null ? !tokens.equals(that.tokens) : that.tokens!=null) return false;
		if (this.checkPage !=null ? !checkPage.equals(that.checkPage) : that.checkPage!=null) return false;
		if (this.checkVar !=null ? !checkVar.equals(that.checkVar) : that.checkVar!=null) return false;
		if (this.checkVal !=null ? !checkVal.equals(that.checkVal) : that.checkVal!=null) return false;
		// ANY_NUMERICAL comparison is also applied to the full unknowns nodes, including entries
		// not named in the id lists.
		if (!JsonComparator.areEqual(this.unknowns, that.unknowns, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}
		return true;
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	public static class Presence {
		public final boolean name;
		public final boolean host;
		public final boolean target;
		public final boolean userLabel;
		public final boolean user;
		public final boolean pass;
		public final boolean url;
		public final boolean suffix;
		public final boolean method;
		public final boolean tokenUrl;
		public final boolean tokens;
		public final boolean checkPage;
		public final boolean checkVar;
		public final boolean checkVal;

		private Presence(PresenceBuilder builder) {
			this.name = builder.name;
			this.host = builder.host;
			this.target = builder.target;
			this.userLabel = builder.userLabel;
			this.user = builder.user;
			this.pass = builder.pass;
			this.url = builder.url;
			this.suffix = builder.suffix;
			this.method = builder.method;
			this.tokenUrl = builder.tokenUrl;
			this.tokens = builder.tokens;
			this.checkPage = builder.checkPage;
			this.checkVar = builder.checkVar;
			this.checkVal = builder.checkVal;
		}
	}

    private static class PresenceBuilder {
		private boolean name;
		private boolean host;
		private boolean target;
		private boolean userLabel;
		private boolean user;
		private boolean pass;
		private boolean url;
		private boolean suffix;
		private boolean method;
		private boolean tokenUrl;
		private boolean tokens;
		private boolean checkPage;
		private boolean checkVar;
		private boolean checkVal;
	}

	@Override
	public Map<String,Object> getAttributes() {
		return new HashMap<>();
	}

	/**
	 * @return Always {@link AuthType#NONE}.
	 */
	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	/**
	 * @return A deep copy of the unknowns ObjectNode, or null if there are none.
	 */
	@Override
	public ObjectNode getNode() {
		// A deep copy is returned, so callers can change the result without touching this model.
		return unknowns != null ? unknowns.deepCopy() : null;
	}

	/**
	 * @return The list of unknown member names.
	 */
	@Override
	public List<String> getUnknowns() {
		// This returns the held list itself rather than a copy.
		return unknownIds;
	}

	public static class TemplateCodec implements Codec<PayWallTemplate,FieldWriter,FieldReader,TemplateCodec.TemplateObjectType> {
		@Override
		public void write(FieldWriter w, PayWallTemplate m) {
			write(w, m, true);
		}

		public void write(FieldWriter w, PayWallTemplate m, boolean constructor) {
			// When not writing the constructor form, only a count is written and no field values
			// follow.
			if (!constructor) {
				w.writeInt(15);
				return;
			}
			// A null model is still written through write, so the reader sees an explicit
			// null in the stream rather than a missing entry.
			if (m == null) {
				w.write(null, true);
			} else {
				w.write(m, true);

				// Fields are written in a fixed order, each with its presence flag, and read()
				// consumes them in exactly this order, so both lists must change together. The
				// trailing numbers are the field positions, and the order here is alphabetical
				// rather than declaration order.
				w.write(m.checkPage, m.presence.checkPage); // 0
				w.write(m.checkVal, m.presence.checkVal); // 1
				w.write(m.checkVar, m.presence.checkVar); // 2
				w.write(m.host, m.presence.host); // 3
				w.write(m.method, m.presence.method); // 4
				w.write(m.name, m.presence.name); // 5
				w.write(m.pass, m.presence.pass); // 6
				w.write(m.suffix, m.presence.suffix); // 7
				w.write(m.target, m.presence.target); // 8
				w.write(m.tokenUrl, m.presence.tokenUrl); // 9
				w.write(m.tokens, m.presence.tokens); // 10
				w.write(m.url, m.presence.url); // 11
				w.write(m.user, m.presence.user); // 12
				w.write(m.userLabel, m.presence.userLabel); // 13
			}
		}

		@Override
		public Builder read(final FieldReader r, TemplateObjectType spec) {
			Builder b = new Builder();
			if (r.readFlag()) b.setCheckPage(r.readString()); // 0
			if (r.readFlag()) b.setCheckVal(r.readString()); // 1
			if (r.readFlag()) b.setCheckVar(r.readString()); // 2
			if (r.readFlag()) b.setHost(r.readString()); // 3
			if (r.readFlag()) b.setMethod(r.readString()); // 4
			if (r.readFlag()) b.setName(r.readString()); // 5
			if (r.readFlag()) b.setPass(r.readString()); // 6
			if (r.readFlag()) b.setSuffix(r.readString()); // 7
			if (r.readFlag()) b.setTarget(r.readString()); // 8
			if (r.readFlag()) b.setTokenUrl(r.readString()); // 9
			// The tokens map arrives through a callback rather than a return value, so setTokens,
			// and with it the presence of tokens, happens only if the reader invokes it.
			if (r.readFlag()) r.readValue(spec.spec, null, tokens -> b.setTokens((Map<String,String>) tokens)); // 10
			if (r.readFlag()) b.setUrl(r.readString()); // 11
			if (r.readFlag()) b.setUser(r.readString()); // 12
			if (r.readFlag()) b.setUserLabel(r.readString()); // 13
			return b;
		}
		
		public static class TemplateObjectType extends ObjectType {
			public final Schema spec;
			public TemplateObjectType(Schema spec) {
				super(spec);
				this.spec = spec;
			}
		}
	}

	public static class Builder implements ModelBuilder {
		protected String name;
		protected String host;
		protected String target;
		protected String userLabel;
		protected String user;
		protected String pass;
		protected String url;
		protected String suffix;
		protected String method;
		protected String tokenUrl;
		protected Map<String,String> tokens;
		protected String checkPage;
		protected String checkVar;
		protected String checkVal;
		private ObjectNode unknowns;
		private List<String> unknownIds;

		private PresenceBuilder presence = new PresenceBuilder();

		@Override
		public Model buildModel() {
			return this.build();
		}

		/**
		 * Every setter marks its field present even when the value is null. This is what lets
		 * toJson tell "set to null" apart from "never set".
		 */
		public Builder setName(String name) {
			presence.name = true;
			this.name = JsonValues.copy(name);
			return this;
		}
		public Builder setHost(String host) {
			presence.host = true;
			this.host = JsonValues.copy(host);
			return this;
		}
		public Builder setTarget(String target) {
			presence.target = true;
			this.target = JsonValues.copy(target);
			return this;
		}
		public Builder setUserLabel(String userLabel) {
			presence.userLabel = true;
			this.userLabel = JsonValues.copy(userLabel);
			return this;
		}
		public Builder setUser(String user) {
			presence.user = true;
			this.user = JsonValues.copy(user);
			return this;
		}
		public Builder setPass(String pass) {
			presence.pass = true;
			this.pass = JsonValues.copy(pass);
			return this;
		}
		public Builder setUrl(String url) {
			presence.url = true;
			this.url = JsonValues.copy(url);
			return this;
		}
		public Builder setSuffix(String suffix) {
			presence.suffix = true;
			this.suffix = JsonValues.copy(suffix);
			return this;
		}
		public Builder setMethod(String method) {
			presence.method = true;
			this.method = JsonValues.copy(method);
			return this;
		}
		public Builder setTokenUrl(String tokenUrl) {
			presence.tokenUrl = true;
			this.tokenUrl = JsonValues.copy(tokenUrl);
			return this;
		}
		public Builder setTokens(Map<String,String> tokens) {
			presence.tokens = true;
			this.tokens = JsonValues.copy(tokens);
			return this;
		}
		public Builder setCheckPage(String checkPage) {
			presence.checkPage = true;
			this.checkPage = JsonValues.copy(checkPage);
			return this;
		}
		public Builder setCheckVar(String checkVar) {
			presence.checkVar = true;
			this.checkVar = JsonValues.copy(checkVar);
			return this;
		}
		public Builder setCheckVal(String checkVal) {
			presence.checkVal = true;
			this.checkVal = JsonValues.copy(checkVal);
			return this;
		}
		/**
		 * The node is stored as given; the constructor is what passes it through
		 * JsonValues.copyNode.
		 */
		public Builder setUnknowns(ObjectNode unknowns) {
			this.unknowns = unknowns;
			return this;
		}
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
		public PayWallTemplate build() {
			// The PresenceBuilder's flags are captured into an immutable Presence at this moment,
			// so later setter calls on this Builder do not affect models already built.
			return new PayWallTemplate(this, new Presence(presence));
		}
	}
}
