/*
 * Guava Converter base that records a source and a target class. support accepts an object only
 * when its runtime class equals one of the two exactly, so subclasses are rejected.
 */
package io.toro.martini.monitor;

import com.google.common.base.Converter;

public abstract class EntityConverter<T1, T2> extends Converter<T1, T2> {

  private final Class<T1> from;
  private final Class<T2> to;

  protected EntityConverter(Class<T1> from, Class<T2> to) {
    this.from = from;
    this.to = to;
  }

  public boolean support(Object object) {
    if (object == null) {
      return false;
    }

    return from == object.getClass() || to == object.getClass();
  }

  public abstract T2 doForward(T1 source);

  public abstract T1 doBackward(T2 source);
}
