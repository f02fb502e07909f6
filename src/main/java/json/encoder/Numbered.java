package json.encoder;

/**
 * Enums implementing this are encoded as getNumber() instead of their name.
 */
public interface Numbered {

  /**
   * Returns number associated with an enum field.
   */
  int getNumber();
}
