/*
 * Maps IdentityStatus to and from the JSON identity field for the shared Gson. The boolean false
 * means PROVIDED_OR_NOT_REQUIRED, and the strings "default", "email" and "phone" mean UNDECIDED,
 * EMAIL and PHONE. serialize writes the same forms, so each of these values round-trips.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.model.MessageState.Intent.IdentityStatus;

import java.lang.reflect.Type;

public final class IdentityFieldAdapter
    implements JsonSerializer<IdentityStatus>, JsonDeserializer<IdentityStatus> {

  private static final String DEFAULT_VALUE = "default";
  private static final String EMAIL_VALUE = "email";
  private static final String PHONE_VALUE = "phone";

  @Override
  public IdentityStatus deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // There is no null branch here. A JsonNull is not a primitive, so getAsJsonPrimitive throws
    // IllegalStateException, which is wrapped as a JsonParseException.
    try {
      JsonPrimitive primitive = json.getAsJsonPrimitive();
      if (primitive.isBoolean()) {
        if (!json.getAsBoolean()) {
          return IdentityStatus.PROVIDED_OR_NOT_REQUIRED;
        }
      } else if (primitive.isString()) {
        String value = json.getAsString();
        switch (value) {
          case DEFAULT_VALUE:
            return IdentityStatus.UNDECIDED;
          case EMAIL_VALUE:
            return IdentityStatus.EMAIL;
          case PHONE_VALUE:
            return IdentityStatus.PHONE;
          // Unknown strings such as "sms", and the boolean true, fall through to the final throw.
          default:
            break;
        }
      }
    }
    catch (IllegalStateException e) {
      throw new JsonParseException(e);
    }

    throw new JsonParseException(
        "identity field: expected false boolean or String, found " + json.getClass());
  }

  @Override
  public JsonElement serialize(
      IdentityStatus src, Type typeOfSrc, JsonSerializationContext context) {
    switch (src) {

      case PROVIDED_OR_NOT_REQUIRED:
        return new JsonPrimitive(false);
      case UNDECIDED:
        return new JsonPrimitive(DEFAULT_VALUE);
      case EMAIL:
        return new JsonPrimitive(EMAIL_VALUE);
      case PHONE:
        return new JsonPrimitive(PHONE_VALUE);
      // Constants not listed above are written as JSON null, which deserialize would reject.
      default:
        return JsonNull.INSTANCE;
    }
  }
}
