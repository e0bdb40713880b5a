package im.crisp.client.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * <p>This type adapter factory adds hook into the serialization/deserialization steps leaving delegation to other adapters for these specific steps.</p>
 *
 * @param <C> Type for the adapter
 */
public abstract class HookedTypeAdapterFactory<C> implements TypeAdapterFactory {
  /**
   * Only this exact raw type is hooked; subclasses fall through to other factories.
   */
  private final Class<C> targetClass;

  /**
   * Create an adapter factory for a particular type.
   *
   * @param clazz Class of interest
   */
  public HookedTypeAdapterFactory(Class<C> clazz) {
    this.targetClass = clazz;
  }

  /**
   * A hook called after serialization and prior to writing the actual JSON data.
   *
   * @param value Value of interest
   * @param tree  JsonElement tree representation made out of the value
   */
  public abstract void onWrite(C value, JsonElement tree);

  /**
   * A hook called after deserializing the type, just before returning the built object.
   *
   * @param tree       JsonElement for the value
   * @param deserialized Deserialized value
   */
  public abstract void onRead(JsonElement tree, C deserialized);

  /**
   * Returning null lets Gson ask the next factory, which is what should happen for every other
   * type.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // run the logic only if we know the class as acceptable and convert the TypeToken manually
    // Java can't properly infer the parametrized types, so we get a cast warning inline
    // but it doesn't matter in practise, since we're enforcing the same type in the check
    return type.getRawType() == targetClass ? (TypeAdapter<T>) createAdapter(gson, (TypeToken<C>) type) : null;
  }

  private TypeAdapter<C> createAdapter(final Gson gson, TypeToken<C> type) {
    // The delegate is the adapter Gson would use if this factory did not exist, which avoids
    // recursing back into this factory.
    final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
    final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

    return new TypeAdapter<C>() {
      @Override
      public void write(JsonWriter out, C value) throws IOException {
        // The value is turned into a tree first so onWrite can change the tree before anything is
        // written.
        JsonElement tree = delegate.toJsonTree(value);
        onWrite(value, tree);
        elementAdapter.write(out, tree);
      }

      @Override
      public C read(JsonReader in) throws IOException {
        // The raw tree is kept so onRead can see fields the delegate ignored.
        JsonElement tree = elementAdapter.read(in);
        C value = delegate.fromJsonTree(tree);
        onRead(tree, value);
        return value;
      }
    };
  }
}
