/*
 * A priority wrapped around an int, with five predefined levels from 0 for LOWEST to 4 for
 * HIGHEST.
 */
package config;

import java.util.Objects;

public final class Priority {
  public static final Priority LOWEST = new Priority(0);
  public static final Priority LOW = new Priority(1);
  public static final Priority MEDIUM = new Priority(2);
  public static final Priority HIGH = new Priority(3);
  public static final Priority HIGHEST = new Priority(4);

  public final int value;

  /**
   * The public constructor also allows values outside the five constants.
   */
  public Priority(int value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Equality depends only on value and an exact class match, so new Priority(2) equals MEDIUM,
    // and hashCode hashes the same field.
    return obj != null && getClass() == obj.getClass() && value == ((Priority) obj).value;
  }

  @Override
  public int hashCode() {
    return Objects.hash(value);
  }
}
